/*
 * Holds the title, tax number, company, bank and email details taken from a previous invoice
 * application, so a new application form can start pre-filled.
 */
package com.alneza.common.response.bcx;

import lombok.Data;

/**
 * 最近一次申请开票的抬头与收票信息, 用于预填
 */
@Data
public class BcxFapiaoLastSendToResponse {

    private Integer titleType;

    private Integer fapiaoType;

    private String title;

    private String taxNo;

    private String companyAddress;

    private String companyPhone;

    private String bankName;

    private String bankAccount;

    private String email;
}
