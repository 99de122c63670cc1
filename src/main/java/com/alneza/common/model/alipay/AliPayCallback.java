/*
 * Maps one Alipay callback to a MyBatis-Plus entity, storing the out trade number, the raw content
 * and a creation time under a database auto-increment id.
 */
package com.alneza.common.model.alipay;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;

/**
 * 支付宝回调记录
 */
@Data
@Accessors(chain = true)
public class AliPayCallback {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String outTradeNo;

    private String content;

    private Date createTime;
}
