/*
 * Lists who a brokerage config belongs to, as codes 1 to 3; these match the first three codes of
 * the performance-report belong type, which adds two more.
 */
package com.alneza.common.enums;

/**
 * 分佣配置归属类型
 */
public enum BcxBrokerageConfigBelongTypeEnum {

    CHANNEL(1, "渠道"),
    DEPARTMENT(2, "部门"),
    DEPARTMENT_MEMBER(3, "部门成员");

    private final Integer value;

    private final String name;

    BcxBrokerageConfigBelongTypeEnum(Integer value, String name) {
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
