package com.alneza.common.request.bcx;

import lombok.Data;

/**
 * 开票源单搜索 (当前用户为收票方)
 */
@Data
public class BcxFapiaoSourceRequest {

    private String sourceNo;

    private Integer sourceType;

    private String applyNo;

    /** 是否已申请开票 */
    private Boolean applied;

    /** 创建时间区间: today, lately7, month, "开始,结束" 等 */
    private String dateLimit;
}
