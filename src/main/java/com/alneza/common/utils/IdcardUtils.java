/*
 * Delegates ID card number validation to Hutool's IdcardUtil and returns its result.
 */
package com.alneza.common.utils;

import cn.hutool.core.util.IdcardUtil;

/**
 * 身份证工具类
 */
public class IdcardUtils {

    /**
     * 校验身份证号码 (15 位或 18 位, 含校验位)
     */
    public static boolean validateCard(String idcard) {
        return IdcardUtil.isValidCard(idcard);
    }
}
