/*
 * Holds a consumer-side JS payment request into inId, with string amounts, the partner sequence
 * numbers, a trade type and fee priority, plus WeChat parameters in wxData and Alipay parameters
 * in alipayData.
 */
package com.alneza.common.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * C端JS支付
 */
@Data
@Accessors(chain = true)
public class JsPayTransferDto {

    private String uniId;

    private String inId;

    private String businessCode;

    private String businessPartnerSeq;

    private String oldBusinessPartnerSeq;

    private String amount;

    private String platAmount;

    private String tradeType;

    private String goodsDesc;

    private Integer sellFeePriority;

    private String comment;

    private WxData wxData;

    private AlipayData alipayData;
}
