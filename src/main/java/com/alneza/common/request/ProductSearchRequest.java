/*
 * Filters products by a keywords string.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 商品搜索
 */
@Data
public class ProductSearchRequest {

    private String keywords;
}
