/*
 * Lists five settlement states of a performance report, coded 1 to 5 from pending effect to
 * settled; the codes differ from the bill and settlement status enums, where WAIT_SETTLED is 1.
 */
package com.alneza.common.enums;

/**
 * 业绩报表结算状态
 */
public enum BcxReportSettleStatusEnum {

    WAIT_EFFECTIVE(1, "待生效"),
    FROZEN(2, "冻结中"),
    WAIT_SETTLED(3, "待结算"),
    SETTLING(4, "结算中"),
    SETTLED(5, "已结算");

    private final Integer value;

    private final String name;

    BcxReportSettleStatusEnum(Integer value, String name) {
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
