/*
 * Copies Product's id, name and brokerage fields for list display, keeping the same field types.
 */
package com.alneza.common.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 分佣设置的商品列表
 */
@Data
public class PlatformProductListResponse {

    private Integer id;

    private String name;

    private Integer isBrokerage;

    private Boolean isSub;

    private BigDecimal maxBrokerage;
}
