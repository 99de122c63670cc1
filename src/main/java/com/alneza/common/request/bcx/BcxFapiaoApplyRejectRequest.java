/*
 * Names the application to reject and the reason given.
 */
package com.alneza.common.request.bcx;

import lombok.Data;

/**
 * 驳回开票申请
 */
@Data
public class BcxFapiaoApplyRejectRequest {

    private Integer id;

    private String rejectReason;
}
