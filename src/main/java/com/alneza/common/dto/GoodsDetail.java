/*
 * Describes one goods line whose id, name, price and quantity are all strings rather than numbers.
 */
package com.alneza.common.dto;

import lombok.Data;

/**
 * 商品
 */
@Data
public class GoodsDetail {

    private String goods_id;

    private String goods_name;

    private String price;

    private String quantity;
}
