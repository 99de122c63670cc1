/*
 * Lists how a settlement is paid: code 1 for the enterprise wallet and code 2 for third-party
 * payment, each with a display name.
 */
package com.alneza.common.enums;

/**
 * 结算支付方式
 */
public enum BcxPerformanceReportPayWayEnum {

    PURSE(1, "企业钱包"),
    THIRD_PARTY(2, "第三方支付");

    private final Integer value;

    private final String name;

    BcxPerformanceReportPayWayEnum(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
