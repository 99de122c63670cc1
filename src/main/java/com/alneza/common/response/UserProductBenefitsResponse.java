/*
 * A benefit row for a product, with a start time and an end time. The distributor's own percentage
 * is shown next to the product total, and both are whole-number percentages.
 */
package com.alneza.common.response;

import lombok.Data;

import java.util.Date;

/**
 * 分销商的分销商品
 */
@Data
public class UserProductBenefitsResponse {

    /** 权益id */
    private Integer id;

    private Integer productId;

    private String productName;

    private Date authStartTime;

    private Date authEndTime;

    private Integer isEnableConfig;

    /** 分销员比例 */
    private Integer brokerage;

    /** 商品总分销比例 */
    private Integer brokerageTotal;
}
