/*
 * Names by id the bank card to set as default or to unbind.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 设置默认或解绑银行卡
 */
@Data
public class BcxUserOperateBankCardRequest {

    private Long id;
}
