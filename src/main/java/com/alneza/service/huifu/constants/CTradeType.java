/*
 * Lists payment channel type codes, each pairing the code string with a Chinese display label;
 * getHFBusiCodeCla turns an incoming code back into its constant.
 */
package com.alneza.service.huifu.constants;

/**
 * 支付渠道类型码
 *
 */

public enum CTradeType {


    /**
     * 支付渠道类型码
     */
    T_JSAPI("T_JSAPI", "微信公众号"),
    T_MINIAPP("T_MINIAPP", "微信小程序"),
    A_JSAPI("A_JSAPI", "支付宝JS"),
    A_NATIVE("A_NATIVE", "支付宝正扫"),
    T_H5("T_H5", "微信直连H5支付"),
    T_APP("T_APP", "微信APP支付（只支持直连）"),
    T_NATIVE("T_NATIVE", "微信正扫（只支持直连）"),;

    /**
     * value is the only field that lookups compare; lable is display text.
     */
    private final String value;
    private final String lable;

    CTradeType(final String value, final String lable) {
        this.value = value;
        this.lable = lable;
    }

    /**
     * Linear scan over values() using case-insensitive equality, so "t_miniapp" yields T_MINIAPP;
     * an unknown or null code falls through and returns null, which callers must handle.
     */
    public static CTradeType getHFBusiCodeCla(String cTradeTypeValue) {
        for (CTradeType cTradeType : CTradeType.values()) {
            if (cTradeType.getValue().equalsIgnoreCase(cTradeTypeValue)) {
                return cTradeType;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public String getLable() {
        return lable;
    }


}
