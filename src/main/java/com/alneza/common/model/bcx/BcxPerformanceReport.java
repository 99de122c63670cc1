/*
 * Maps one performance report row: the brokerage one party earns on one order line, with order,
 * product and SKU details, the price basis, a config snapshot, the brokerage ratios and amounts,
 * settlement state and timing, and refund links. IdType.INPUT means the database does not create
 * the id, so it must be set before insert.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 业绩报表
 */
@Data
@Accessors(chain = true)
public class BcxPerformanceReport {

    /** 雪花 id, 由代码生成 */
    @TableId(type = IdType.INPUT)
    private Long id;

    private Long belongId;

    private Integer belongType;

    private Integer orderId;

    private String orderNo;

    private Integer orderUserId;

    private Date orderTime;

    private Integer orderDetailId;

    private Integer productId;

    private String productName;

    private Integer attrValueId;

    private String sku;

    private BigDecimal payPrice;

    private BigDecimal payPriceCalculate;

    /** 1 系统配置, 2 商品单独配置 */
    private Integer brokerageConfigType;

    /**
     * Holds the config applied as text, stored on the row apart from the live brokerage config.
     */
    private String brokerageConfigSnapshot;

    private Integer isServe;

    private Integer brokerageType;

    private BigDecimal brokerageRatio;

    private BigDecimal brokerageCalculateRatio;

    private BigDecimal brokeragePrice;

    private BigDecimal brokeragePriceTotal;

    private BigDecimal canRefundPrice;

    private Integer settleStatus;

    private Date unFreezeTime;

    /** 1 已直接分账到钱包 */
    private Integer separateAccountStatus;

    /**
     * The settleId field after this one uses update strategy IGNORED, so updateById writes it even
     * when null; that clears it, and an update through an entity that was not loaded first nulls
     * it too.
     */
    private Long settleBillId;

    /** 撤销结算单时清空 */
    @TableField(updateStrategy = FieldStrategy.IGNORED)
    private Long settleId;

    private Date settleTime;

    private Integer payWay;

    private Integer refundOrderId;

    private String refundOrderNo;

    private Integer refundOrderInfoId;

    private Date createTime;

    private Date updateTime;
}
