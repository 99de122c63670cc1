/*
 * Filters settlement bills. Like the report search it takes a searchType, but its period is a
 * start month and an end month rather than one dateLimit string.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 业绩账单搜索; searchType 同业绩报表, 账期 yyyy-MM
 */
@Data
public class BcxSettleBillSearchRequest {

    private Integer searchType;

    private String billPeriodStart;

    private String billPeriodEnd;

    private Integer userId;

    private Integer spreadUid;

    private Integer settleStatus;

    private String name;

    private String bcxId;
}
