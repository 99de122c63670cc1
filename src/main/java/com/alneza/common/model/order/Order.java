/*
 * Maps an order row. orderNo identifies this order, while platOrderNo may be shared by several
 * orders that were split from one platform order.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

/**
 * 订单
 */
@Data
@Accessors(chain = true)
public class Order {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String orderNo;

    /** 平台订单号 (拆单前的订单号) */
    private String platOrderNo;

    private Integer uid;

    private Integer merId;

    /** 订单状态, 6 = 已完成 */
    private Integer status;

    /** 发票状态: 0 = 未申请, 2 = 已申请, 1 = 已开票 */
    private Integer fapiaoStatus;

    /**
     * The paid amount is BigDecimal, so money arithmetic on it is exact.
     */
    private BigDecimal payPrice;

    private Integer bizType;

    private String regionCode;
}
