/*
 * Builds order numbers and compact UUID strings.
 */
package com.alneza.common.utils;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;

/**
 * 通用工具
 */
public class CrmebUtil {

    /**
     * 订单号: 前缀 + 时间 + 随机数
     */
    public static String getOrderNo(String prefix) {
        // Length is the prefix plus 22: a 17-digit millisecond timestamp and 5 random digits;
        // numbers made in the same millisecond differ only in those digits.
        return prefix + DateUtil.format(new java.util.Date(), "yyyyMMddHHmmssSSS") + RandomUtil.randomNumbers(5);
    }

    public static String getUuid() {
        // Returns 32 hex characters with no hyphens.
        return IdUtil.simpleUUID();
    }
}
