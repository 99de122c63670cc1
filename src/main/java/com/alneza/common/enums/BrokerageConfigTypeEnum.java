/*
 * Lists the brokerage calculation kinds, coded 1 for ratio, 2 for fixed amount and 3 for
 * retention, with a reverse lookup from a stored code.
 */
package com.alneza.common.enums;

/**
 * 佣金类型
 */
public enum BrokerageConfigTypeEnum {

    RATIO(1, "比例"),
    FIXATION(2, "固定金额"),
    RETENTION(3, "留存");

    private final Integer value;

    private final String name;

    BrokerageConfigTypeEnum(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals value,
     * so getInstance(2) gives FIXATION; an unknown code such as 4, or null, returns null.
     */
    public static BrokerageConfigTypeEnum getInstance(Integer value) {
        for (BrokerageConfigTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
