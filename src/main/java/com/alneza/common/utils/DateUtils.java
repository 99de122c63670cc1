/*
 * Extends commons-lang3 DateUtils with current-time formatting and a lenient parse that tries a
 * fixed list of patterns and yields null instead of throwing.
 */
package com.alneza.common.utils;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

    /**
     * Order matters: parsing tries these patterns in sequence and takes the first that matches the
     * whole text. Entry 0 also sets the output format of getDateTime.
     */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    /**
     * 当前日期, 按给定格式
     */
    public static String getDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    /**
     * 当前时间, 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime() {
        return formatDate(new Date(), PARSE_PATTERNS[0]);
    }

    public static String formatDate(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }

    /**
     * 按常用格式解析日期, 无法解析时返回 null
     */
    public static Date parseDate(Object str) {
        // Null input yields null instead of an exception.
        if (str == null) {
            return null;
        }
        try {
            // Any object is accepted and parsed from its toString; calls the inherited varargs
            // parseDate, whose ParseException when no pattern fits is turned into null below.
            return parseDate(str.toString(), PARSE_PATTERNS);
        } catch (ParseException e) {
            return null;
        }
    }
}
