/*
 * Lists the two states of a settlement sheet: here SETTLED is 2, while the bill status enum uses 3
 * for settled.
 */
package com.alneza.common.enums;

/**
 * 结算单状态
 */
public enum BcxSettleStatusEnum {

    WAIT_SETTLED(1, "待结算"),
    SETTLED(2, "已结算");

    private final Integer value;

    private final String name;

    BcxSettleStatusEnum(Integer value, String name) {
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
