/*
 * Filters settlements. settleStatus is an Integer here but a String in the performance report
 * search, so one value cannot be passed to both unchanged.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 结算单搜索; searchType 同业绩报表, 账期 yyyy-MM, uploadAttachments 1 已上传附件 0 未上传
 */
@Data
public class BcxSettleSearchRequest {

    private Integer searchType;

    private String billPeriodStart;

    private String billPeriodEnd;

    private Integer settleStatus;

    private Integer uploadAttachments;

    private String name;

    private String dateLimit;

    private String settleNo;

    private Integer userId;

    private Integer spreadUid;

    private String bcxId;
}
