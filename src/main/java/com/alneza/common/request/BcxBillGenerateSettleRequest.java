/*
 * Carries bill ids, a single bill id, or performance report ids from which settlements are
 * generated.
 */
package com.alneza.common.request;

import lombok.Data;

import java.util.List;

/**
 * 按账单或业绩报表生成结算单
 */
@Data
public class BcxBillGenerateSettleRequest {

    private List<Long> settleBillIdList;

    private Long settleBillId;

    private List<Long> performanceReportIdList;
}
