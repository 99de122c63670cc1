/*
 * Carries the card id and the new card details. isDefault starts at 0, so an edit that omits it
 * sends 0.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 修改银行卡
 */
@Data
public class BcxUserEditBankCardRequest {

    private Long id;

    private String bankName;

    private String bankCardNo;

    private String cardholder;

    /** 是否默认: 0 = 否, 1 = 是 */
    private Integer isDefault = 0;
}
