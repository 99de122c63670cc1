/*
 * Filters a distributor's benefit products by product name.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 分销商品搜索
 */
@Data
public class UserProductBenefitsRequest {

    private String productName;
}
