/*
 * Pairs a record count with a summed amount; the two constructors let callers build it empty or in
 * one call.
 */
package com.alneza.common.response.bcx;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * 统计: 笔数与金额合计
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BcxSummaryInfo {

    private Integer totalCount;

    private BigDecimal totalPrice;
}
