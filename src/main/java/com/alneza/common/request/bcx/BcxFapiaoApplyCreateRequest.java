/*
 * Carries an invoice application or re-application. titleType and fapiaoType are checked in the
 * default validation group, while the company fields are checked only when validation runs with a
 * group from BcxFapiaoTitleRequest.
 */
package com.alneza.common.request.bcx;

import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 申请开票 (或重新申请)
 */
@Data
public class BcxFapiaoApplyCreateRequest {

    /** 重新申请时的申请单id */
    private Integer applyId;

    /** 源单id, 逗号分隔 */
    private String sourceIds;

    /** 抬头类型: 0 = 个人, 1 = 企业 */
    @NotNull
    private Integer titleType;

    /** 发票类型: 0 = 普通发票, 1 = 专用发票 */
    @NotNull
    private Integer fapiaoType;

    /**
     * This field is required under both company groups, so a company title needs a name and tax
     * number for either invoice type. Under the default group alone it may be blank.
     */
    @NotBlank(groups = {BcxFapiaoTitleRequest.CompanyPlainGroup.class, BcxFapiaoTitleRequest.CompanyDedicatedGroup.class})
    private String title;

    @NotBlank(groups = {BcxFapiaoTitleRequest.CompanyPlainGroup.class, BcxFapiaoTitleRequest.CompanyDedicatedGroup.class})
    private String taxNo;

    /**
     * Only the dedicated-invoice group makes the address, phone and bank fields mandatory.
     */
    @NotBlank(groups = BcxFapiaoTitleRequest.CompanyDedicatedGroup.class)
    private String companyAddress;

    @NotBlank(groups = BcxFapiaoTitleRequest.CompanyDedicatedGroup.class)
    private String companyPhone;

    @NotBlank(groups = BcxFapiaoTitleRequest.CompanyDedicatedGroup.class)
    private String bankName;

    @NotBlank(groups = BcxFapiaoTitleRequest.CompanyDedicatedGroup.class)
    private String bankAccount;

    private String email;
}
