/*
 * Wraps the goods list and a cost price, kept as a string, for nested WeChat payment detail.
 */
package com.alneza.common.dto;

import java.util.List;
import lombok.Data;

/**
 * 商品详情
 */
@Data
public class Detail {

    private List<GoodsDetail> goods_detail;

    private String cost_price;
}
