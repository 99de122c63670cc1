/*
 * Holds a transfer request from the outId wallet to the inId wallet, with every amount as a
 * string, an optional activation code, contact and goods descriptions, a trade type and a
 * fee-split priority. Setters chain, so callers can fill it in one expression.
 */
package com.alneza.common.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 商户转账
 */
@Data
@Accessors(chain = true)
public class HuifuWalletTransferDto {

    /** 出账方 */
    private String outId;

    /** 入账方 */
    private String inId;

    private String businessPartnerSeq;

    private String businessCode;

    private String amount;

    private String needActiveCode;

    private String activeCode;

    private String contactPhone;

    private String comment;

    private String goodsName;

    private String goodsNumber;

    private String goodsUnit;

    /** 交易类型：03支付，04冻结，05解冻 */
    private String tradeType;

    /** 销售分账优先级 0-平台 1-商户 */
    private Integer sellFeePriority;

    private String platAmount;

    private String payChannel;
}
