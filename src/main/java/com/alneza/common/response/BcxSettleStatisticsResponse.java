/*
 * Holds settlement counts and totals. Settled and unsettled brokerage are kept as separate fields
 * rather than computed here.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 结算单统计
 */
@Data
public class BcxSettleStatisticsResponse {

    private Integer settleCount;

    private Integer reportCount;

    private BigDecimal totalPrice;

    private BigDecimal brokerageTotalPrice;

    private BigDecimal brokerageSettledPrice;

    private BigDecimal brokerageNotSettledPrice;
}
