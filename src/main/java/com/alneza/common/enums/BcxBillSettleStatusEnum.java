/*
 * Lists the settlement states of a performance bill as codes 1 to 3 with display names; it has no
 * lookup from code, so callers compare getValue() with stored Integer fields using equals.
 */
package com.alneza.common.enums;

/**
 * 业绩账单结算状态
 */
public enum BcxBillSettleStatusEnum {

    WAIT_SETTLED(1, "待结算"),
    PART_SETTLED(2, "部分结算"),
    SETTLED(3, "已结算");

    private final Integer value;

    private final String name;

    BcxBillSettleStatusEnum(Integer value, String name) {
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
