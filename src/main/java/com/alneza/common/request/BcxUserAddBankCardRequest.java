/*
 * Carries a bank card to bind. isDefault starts at 0, so input that omits it binds a non-default
 * card.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 绑定银行卡
 */
@Data
public class BcxUserAddBankCardRequest {

    private String bankName;

    private String bankCardNo;

    private String cardholder;

    /** 是否默认: 0 = 否, 1 = 是 */
    private Integer isDefault = 0;
}
