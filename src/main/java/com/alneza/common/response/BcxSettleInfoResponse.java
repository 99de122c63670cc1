/*
 * Holds preview counts and totals for settling. Every field is null until it is filled.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 结算预览
 */
@Data
public class BcxSettleInfoResponse {

    private Integer settleCount;

    private Integer settleReportCount;

    private BigDecimal payTotalPrice;

    private BigDecimal settleTotalPrice;
}
