/*
 * Maps an offline payment recorded against an order number, with an amount, creation time and a
 * status held as a plain Integer with no enum.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 线下收款, status 3 为已确认收款
 */
@Data
@Accessors(chain = true)
public class BcxPayOffline {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String orderNo;

    private BigDecimal amount;

    private Integer status;

    private Date createTime;
}
