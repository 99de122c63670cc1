/*
 * Holds bill counts and totals. Each field stays null until it is set, so callers that add them up
 * must handle null.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 业绩账单统计
 */
@Data
public class BcxSettleBillStatisticsResponse {

    private Integer billCount;

    private Integer orderCount;

    private BigDecimal orderTotalPrice;

    private BigDecimal brokerageTotalPrice;

    private BigDecimal brokerageSettleTotalPrice;
}
