package com.alneza.common.request;

import lombok.Data;

/**
 * 保存分销商品的分销员比例
 */
@Data
public class UserProductBenefitsSaveRequest {

    /** 权益id */
    private String id;

    /** 是否启用单独配置 */
    private Integer isEnableConfig;

    /** 分销员比例 (百分比) */
    private Integer brokerage;
}
