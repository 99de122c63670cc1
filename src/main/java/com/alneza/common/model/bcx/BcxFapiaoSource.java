/*
 * Maps one charge that can be invoiced: sourceNo together with sourceType names the order or
 * settlement, and writer, receiver and amount are copied onto the application. Its applyNo ties it
 * to an application once one is made.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 开票源单: 一笔可申请开票的费用 (订单或佣金结算)
 */
@Data
@Accessors(chain = true)
public class BcxFapiaoSource {

    @TableId(type = IdType.AUTO)
    private Integer id;

    /** 来源单号: 订单号或结算单号 */
    private String sourceNo;

    /** 费用类型: 1 = 订单, 2 = 佣金 */
    private Integer sourceType;

    private Integer categoryId;

    /** 开票方 */
    private Integer writerId;

    private String writer;

    /** 收票方 */
    private Integer receiverId;

    private String receiver;

    private BigDecimal amount;

    /** 申请后记录的申请单号 */
    private String applyNo;

    private Date createTime;
}
