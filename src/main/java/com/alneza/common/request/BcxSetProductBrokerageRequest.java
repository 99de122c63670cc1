/*
 * Sets a product's separate-brokerage flag and its cap, which match isSub and maxBrokerage on
 * Product.
 */
package com.alneza.common.request;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 设置商品是否单独分佣
 */
@Data
public class BcxSetProductBrokerageRequest {

    private Integer productId;

    private Boolean isSub;

    private BigDecimal maxBrokerage;
}
