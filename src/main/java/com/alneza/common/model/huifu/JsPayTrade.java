/*
 * Records one consumer-side JS payment trade as a chained-setter Lombok bean. The money fields are
 * BigDecimal, while the status, type and finish time are strings.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * C端JS支付交易记录
 */
@Data
@Accessors(chain = true)
public class JsPayTrade {

    /**
     * This is an auto-increment key that the database assigns on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uniId;

    private String inUniId;

    private String businessCode;

    private String businessPartnerSeq;

    private String oldBusinessPartnerSeq;

    private String reqSeqId;

    private String hfSeqId;

    private String goodDesc;

    private String wxData;

    private String alipayData;

    private String payInfo;

    private String incomeAccountNo;

    private String outcomeAccountNo;

    private String remark;

    private BigDecimal amount;

    /**
     * Commission uses the same BigDecimal type as amount, so the two can be compared or subtracted
     * without conversion.
     */
    private BigDecimal commissionAmount;

    private String tradeType;

    private String tradeStatus;

    private String transFinishTime;

    private Date createTime;

    private Date updateTime;
}
