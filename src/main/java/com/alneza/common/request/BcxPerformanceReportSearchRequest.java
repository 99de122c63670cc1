/*
 * Filters performance reports by search type, date range, user, bill or settlement, status and
 * order fields. Every filter is a nullable wrapper, so an unset filter can be skipped.
 */
package com.alneza.common.request;

import lombok.Data;

import java.util.List;

/**
 * 业绩报表搜索; searchType 1 渠道 2 部门 3 部门成员 4 分销商 5 分销员 6 用户
 */
@Data
public class BcxPerformanceReportSearchRequest {

    private Integer searchType;

    private String dateLimit;

    private Integer userId;

    private Integer spreadUid;

    private Long settleBillId;

    private Long settleId;

    private List<Long> settleBillIdList;

    private String settleStatus;

    private String name;

    private String brokerageUserPhone;

    private String orderNo;

    private String orderRegionCode;

    private String orderUserName;

    private String bcxId;
}
