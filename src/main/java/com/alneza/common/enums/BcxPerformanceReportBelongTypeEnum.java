/*
 * Lists who a performance report row is credited to, as codes 1 to 5; codes 1 to 3 equal those of
 * the brokerage-config belong type, and codes 4 and 5 add the two distributor user kinds.
 */
package com.alneza.common.enums;

/**
 * 业绩报表归属类型
 */
public enum BcxPerformanceReportBelongTypeEnum {

    CHANNEL(1, "渠道"),
    DEPARTMENT(2, "部门"),
    DEPARTMENT_MEMBER(3, "部门成员"),
    USER_FXS(4, "分销商"),
    USER_FXY(5, "分销员");

    private final Integer value;

    private final String name;

    BcxPerformanceReportBelongTypeEnum(Integer value, String name) {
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
