/*
 * Logs one operation on a virtual order, linked by virtualOrderNo and carrying its own operateNo.
 * It stores the product snapshot, the quantity and the total for that one operation.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 虚拟订单操作记录
 */
@Data
@Accessors(chain = true)
public class VirtualOrderOperate {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String operateNo;

    private String virtualOrderNo;

    private Integer merId;

    private Integer uid;

    private Integer productId;

    private String productName;

    private Integer attrValueId;

    private String sku;

    private BigDecimal price;

    private Integer operateNum;

    private BigDecimal totalPrice;

    /**
     * The operation kind is free text, and this class fixes no allowed values for it.
     */
    private String operateType;

    private Date createTime;

    private Date updateTime;
}
