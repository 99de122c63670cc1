/*
 * Holds one virtual order line for a user and merchant: product, sku and unit price, with the
 * bought quantity split into available, dealt and refunded counts.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 虚拟订单及其可用数量（购买数量 - 已消耗 - 已退款）
 */
@Data
public class VirtualOrderResponse {

    private String virtualOrderNo;

    private Integer merId;

    private Integer uid;

    private Integer productId;

    private String productName;

    private Integer attrValueId;

    private String sku;

    private BigDecimal price;

    private Integer availableNum;

    private Integer dealNum;

    private Integer refundNum;
}
