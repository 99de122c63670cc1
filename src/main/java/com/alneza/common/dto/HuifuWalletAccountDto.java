/*
 * Adds settlement-card details, an activation code, an amount, a transfer date type and an account
 * status to the wallet account entity, so one object can carry both; equals and hashCode include
 * the inherited fields, and setters chain.
 */
package com.alneza.common.dto;

import com.alneza.common.model.huifu.HuifuWalletAccount;
import java.math.BigDecimal;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 企业钱包账户及结算卡
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class HuifuWalletAccountDto extends HuifuWalletAccount {

    private String activeCode;

    /**
     * Unlike the string amounts in the transfer DTOs, this amount is a BigDecimal.
     */
    private BigDecimal amount;

    private String intoAcctDateType;

    private String tokenNo;

    private String cardNo;

    private String cardName;

    private String cardType;

    private String cashType;

    private String bankCode;

    private String branchCode;

    private String branchName;

    private String provId;

    private String areaId;

    /** 1 正常, 0 异常 */
    private String accountStatus;
}
