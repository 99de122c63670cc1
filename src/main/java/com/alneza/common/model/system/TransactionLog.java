/*
 * Logs one payment interface call with its raw request text, its response text and its pay
 * channel. status is a string flag, so compare it as text.
 */
package com.alneza.common.model.system;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 支付接口调用日志
 */
@Data
@Accessors(chain = true)
public class TransactionLog {

    @TableId(type = IdType.AUTO)
    private Integer id;

    /** 接口或方法名 */
    private String name;

    /** 1 成功, 0 失败 */
    private String status;

    private String request;

    private String response;

    private String payChannel;

    private Date createTime;
}
