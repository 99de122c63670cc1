/*
 * Carries one wallet's settlement-card onboarding data: the owning accountId and uniId, the card
 * holder, number and types, the bank and branch with province and area, a request sequence, a
 * token and the pay channel. Setters return this, so a caller can build it in one chain.
 */
package com.alneza.common.dto;

import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包业务入驻(结算卡)
 */
@Data
@Accessors(chain = true)
public class HuifuWalletBusiDto {

    private Integer id;

    private Integer accountId;

    private String uniId;

    private String cardName;

    private String cardNo;

    private String cardType;

    private String cashType;

    private String provId;

    private String areaId;

    private String bankCode;

    private String branchCode;

    private String branchName;

    private String mp;

    private String reqSeqId;

    private String tokenNo;

    private String payChannel;

    private Date createTime;

    private Date updateTime;
}
