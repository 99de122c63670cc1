/*
 * Every total starts at zero rather than null, so a user with no brokerage gets 0 values, and
 * callers can add to them without null checks.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 当前用户的佣金统计
 */
@Data
public class BcxBrokerageStatisticsResponse {

    private BigDecimal frozenBrokeragePrice = BigDecimal.ZERO;

    private BigDecimal waitSettledBrokeragePrice = BigDecimal.ZERO;

    private BigDecimal settledBrokeragePrice = BigDecimal.ZERO;

    private BigDecimal totalBrokeragePrice = BigDecimal.ZERO;

    private Integer totalCount = 0;
}
