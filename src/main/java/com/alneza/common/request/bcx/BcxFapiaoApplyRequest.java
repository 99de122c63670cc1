package com.alneza.common.request.bcx;

import lombok.Data;

/**
 * 开票申请单搜索
 */
@Data
public class BcxFapiaoApplyRequest {

    private String fapiaoNo;

    private String applyNo;

    private String receiver;

    private String writer;

    private Integer fapiaoStatus;

    private Integer sourceType;

    /** 开票时间区间: today, lately7, month, "开始,结束" 等 */
    private String fapiaoTime;

    /** 申请时间区间, 格式同上 */
    private String applyTime;
}
