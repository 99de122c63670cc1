/*
 * Pairs the created order number with its payable amount, held as an exact BigDecimal.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 下单结果：订单号和应付金额
 */
@Data
public class OrderNoResponse {

    private String orderNo;

    private BigDecimal payPrice;
}
