/*
 * Lists the distribution order kinds, coded 0 for no distribution through 4 for department-member
 * distribution; 0 is a real code here, so a zero value does not mean unset.
 */
package com.alneza.common.enums;

/**
 * 分销订单类型
 */
public enum BrokerageOrderTypeEnum {

    NOTHING(0, "无分销"),
    NORMAL(1, "普通分销"),
    BUSINESS_CHANNEL(2, "业务渠道分销"),
    REGION_CHANNEL(3, "区域渠道分销"),
    DEPARTMENT_MEMBER(4, "部门成员分销");

    private final Integer value;

    private final String name;

    BrokerageOrderTypeEnum(Integer value, String name) {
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
