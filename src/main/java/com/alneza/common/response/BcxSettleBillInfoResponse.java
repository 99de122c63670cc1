/*
 * Holds preview figures for generating settlements. settledPrice and notSettledPrice are separate
 * fields and are not derived from settleTotalPrice here.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 生成结算单预览
 */
@Data
public class BcxSettleBillInfoResponse {

    private Integer settleCount;

    private Integer settleReportCount;

    private Integer settleOrderCount;

    private BigDecimal payTotalPrice;

    private BigDecimal settleTotalPrice;

    private BigDecimal settledPrice;

    private BigDecimal notSettledPrice;
}
