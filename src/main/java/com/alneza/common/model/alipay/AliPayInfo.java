/*
 * Maps an Alipay out trade number to a MyBatis-Plus entity with a database auto-increment id;
 * setters return this for chaining.
 */
package com.alneza.common.model.alipay;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;


/**
 * 支付宝支付记录
 */
@Data
@Accessors(chain = true)
public class AliPayInfo {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String outTradeNo;
}
