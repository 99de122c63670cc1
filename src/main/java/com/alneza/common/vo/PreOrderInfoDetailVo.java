/*
 * One sku line in a pre-order: product, sku, unit price, quantity to pay and a source id.
 */
package com.alneza.common.vo;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 预下单：一个商品 sku
 */
@Data
public class PreOrderInfoDetailVo {

    private Integer productId;

    private String productName;

    private Integer attrValueId;

    private String sku;

    private BigDecimal price;

    private Integer payNum;

    private Integer sourceId;
}
