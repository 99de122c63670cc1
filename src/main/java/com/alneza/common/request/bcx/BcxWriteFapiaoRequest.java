/*
 * Carries the invoice number, time, vendor and issuing body to record against one application
 * number. Every field is a plain string.
 */
package com.alneza.common.request.bcx;

import lombok.Data;

/**
 * 开票 (录入发票信息)
 */
@Data
public class BcxWriteFapiaoRequest {

    private String applyNo;

    private String fapiaoNo;

    /** 开票时间, 如 2024-01-31 或 2024-01-31 10:00:00 */
    private String writeTime;

    private String vendorId;

    private String vendorName;

    private String fapiaoOrg;

    /** 备注 */
    private String rejectReason;
}
