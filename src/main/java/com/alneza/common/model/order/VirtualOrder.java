/*
 * Maps a prepaid virtual order whose bought quantity is later used up by consumption and refunds.
 * The original create request and the pre-order data are stored as JSON text.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 虚拟订单：预付的商品 sku 数量，之后按数量消耗或退款
 */
@Data
@Accessors(chain = true)
public class VirtualOrder {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String virtualOrderNo;

    private Integer merId;

    private Integer uid;

    private Integer productId;

    private String productName;

    private Integer attrValueId;

    private String sku;

    private BigDecimal price;

    /**
     * This is the bought quantity, and what remains is payNum minus dealNum and refundNum. For
     * example, payNum 10 with dealNum 3 and refundNum 2 leaves 5.
     */
    private Integer payNum;

    private BigDecimal totalPrice;

    /** 已消耗数量 */
    private Integer dealNum;

    /** 已退款数量 */
    private Integer refundNum;

    /** 下单请求 JSON */
    private String createOrderRequest;

    /** 预下单信息 JSON */
    private String preOrderInfoVo;

    private Integer status;

    private Integer sourceId;

    private Date createTime;

    private Date updateTime;
}
