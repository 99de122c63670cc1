/*
 * Maps one refund line. It is linked to its header by refundOrderNo and to the refunded order line
 * by orderDetailId.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

/**
 * 退款单明细
 */
@Data
@Accessors(chain = true)
public class RefundOrderInfo {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String refundOrderNo;

    private Integer orderDetailId;

    private BigDecimal refundPrice;

    /** 1 已生成退款业绩报表 */
    private Integer brokerageStatus;
}
