/*
 * Turns a period keyword, or two dates joined by a comma, into a start and end timestamp string
 * for range queries; both ends are whole-day bounds formatted by Hutool as yyyy-MM-dd HH:mm:ss.
 */
package com.alneza.common.utils;

import cn.hutool.core.date.DateUtil;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.vo.DateLimitUtilVo;

import java.util.Date;

/**
 * 时间区间工具
 */
public class CrmebDateUtil {

    /**
     * 把 today、yesterday、lately7、lately30、month、year 或 "开始,结束" 转成时间区间
     */
    public static DateLimitUtilVo getDateLimit(String data) {
        Date now = new Date();
        Date start;
        // End defaults to the last moment of today; only yesterday, month, year and an explicit
        // range replace it.
        Date end = DateUtil.endOfDay(now);
        // A null argument fails here with NullPointerException, since a switch on a null String
        // throws.
        switch (data) {
            case "today":
                start = DateUtil.beginOfDay(now);
                break;
            case "yesterday":
                start = DateUtil.beginOfDay(DateUtil.yesterday());
                end = DateUtil.endOfDay(DateUtil.yesterday());
                break;
            case "lately7":
                // Offset is -6, not -7, because today counts as one of the seven days: on the 10th
                // the range runs from the 4th 00:00:00 to the 10th 23:59:59.
                start = DateUtil.beginOfDay(DateUtil.offsetDay(now, -6));
                break;
            case "lately30":
                start = DateUtil.beginOfDay(DateUtil.offsetDay(now, -29));
                break;
            case "month":
                start = DateUtil.beginOfMonth(now);
                end = DateUtil.endOfMonth(now);
                break;
            case "year":
                start = DateUtil.beginOfYear(now);
                end = DateUtil.endOfYear(now);
                break;
            default:
                // Any unknown keyword also lands here and is treated as a range.
                String[] range = data.split(",");
                // Input with no comma, or with more than one, is rejected; "a," also fails because
                // split drops the trailing empty part and leaves one element.
                if (range.length != 2) {
                    throw new CrmebException("日期格式不正确: " + data);
                }
                // Any time of day in the input is dropped: the first date widens to the start of
                // its day and the second to the end of its day, so both days are included. Text
                // that Hutool cannot parse fails here.
                start = DateUtil.beginOfDay(DateUtil.parse(range[0].trim()));
                end = DateUtil.endOfDay(DateUtil.parse(range[1].trim()));
        }
        return new DateLimitUtilVo(DateUtil.formatDateTime(start), DateUtil.formatDateTime(end));
    }
}
