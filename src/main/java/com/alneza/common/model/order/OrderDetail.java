/*
 * Maps one line of an order, which is linked to its order through orderNo.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 订单明细
 */
@Data
@Accessors(chain = true)
public class OrderDetail {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String orderNo;

    private Integer productId;

    private String productName;

    private BigDecimal price;

    /**
     * Unit price and quantity are stored separately, and no line total is kept on the row.
     */
    private Integer payNum;

    private Integer uid;

    private Integer attrValueId;

    private String sku;

    /** 可分佣金额 */
    private BigDecimal canBrokeragePrice;

    /** 1 已生成业绩报表 */
    private Integer brokerageStatus;

    private Date createTime;
}
