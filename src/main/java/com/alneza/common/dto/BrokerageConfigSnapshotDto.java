/*
 * Gathers, for one order line, the order, line and product values that a brokerage calculation
 * reads, filled by the three-argument constructor. That constructor leaves maxBrokeragePrice and
 * bcxBrokerageConfig null, so callers must set them through the Lombok setters before using them.
 * The no-argument constructor leaves every field null.
 */
package com.alneza.common.dto;

import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.product.Product;
import com.alneza.common.response.BcxBrokerageConfigResponse;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * 生成业绩报表时的分佣配置快照
 */
@Data
@NoArgsConstructor
public class BrokerageConfigSnapshotDto {

    private String orderNo;

    private String regionCode;

    private Integer orderDetailId;

    private BigDecimal canBrokeragePrice;

    private Integer payNum;

    private Integer productId;

    private Boolean isSub;

    /** 商品最高分佣比例 */
    private BigDecimal maxBrokerage;

    /** 当前剩余可分佣金额 */
    private BigDecimal maxBrokeragePrice;

    private BcxBrokerageConfigResponse bcxBrokerageConfig;

    /**
     * Reads the order number and region from order, the id, brokerable price and quantity from
     * orderDetail, and the id, sub flag and maximum ratio from product; none of the arguments is
     * null-checked, so a null one throws NullPointerException.
     */
    public BrokerageConfigSnapshotDto(Order order, OrderDetail orderDetail, Product product) {
        this.orderNo = order.getOrderNo();
        this.regionCode = order.getRegionCode();
        this.orderDetailId = orderDetail.getId();
        this.canBrokeragePrice = orderDetail.getCanBrokeragePrice();
        this.payNum = orderDetail.getPayNum();
        this.productId = product.getId();
        this.isSub = product.getIsSub();
        this.maxBrokerage = product.getMaxBrokerage();
    }
}
