/*
 * Records one wallet account trade as a chained-setter Lombok bean; the status and type codes are
 * stored as strings, so compare them with string literals and not with integers.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包账户交易记录
 */
@Data
@Accessors(chain = true)
public class HuifuWalletTrade {

    /**
     * This is an auto-increment key: leave it null on insert and the database assigns it.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uniId;

    private String hfSeqId;

    private String reqSeqId;

    private String incomeAccountNo;

    private String expendAccountNo;

    private BigDecimal amount;

    private String goodDesc;

    private String remark;

    private String errorMsg;

    /** 0 处理中, 1 成功, 2 失败 */
    private String tradeStatus;

    /** 01 充值, 02 提现, 03 支付, 04 冻结, 05 解冻 */
    private String tradeType;

    private String businessCode;

    private String businessPartnerSeq;

    /**
     * The finish time is kept as text, unlike the Date audit fields below it.
     */
    private String transFinishTime;

    private String orderNo;

    private String payChannel;

    private Date createTime;

    private Date updateTime;
}
