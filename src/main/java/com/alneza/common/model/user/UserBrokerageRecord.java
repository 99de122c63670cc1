/*
 * Records one brokerage entry for a user, tied to an order through linkId. The direction is held
 * in type, so any total has to read type for each row.
 */
package com.alneza.common.model.user;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 用户佣金记录; linkId 为订单号
 */
@Data
@Accessors(chain = true)
public class UserBrokerageRecord {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer uid;

    private String linkId;

    private String linkType;

    /** 1 增加, 2 扣减 */
    private Integer type;

    private String title;

    private BigDecimal price;

    private Integer status;

    private Date createTime;

    private Date updateTime;
}
