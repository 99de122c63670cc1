/*
 * Holds report counts and money totals. Unlike the brokerage statistics, nothing defaults to zero,
 * so any unset field stays null.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 业绩报表统计
 */
@Data
public class BcxPerformanceReportStatisticsResponse {

    private Integer reportCount;

    private Integer orderCount;

    private BigDecimal payTotalPrice;

    private BigDecimal brokerageTotalPrice;
}
