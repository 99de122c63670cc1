/*
 * Maps a product with its brokerage switches and stock. isSub is a Boolean while isBrokerage is an
 * Integer flag, so the two must be tested differently.
 */
package com.alneza.common.model.product;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

/**
 * 商品
 */
@Data
@Accessors(chain = true)
public class Product {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String name;

    private Integer categoryId;

    /** 是否单独分佣 */
    private Boolean isSub;

    /** 是否开启分销, 1 开启 */
    private Integer isBrokerage;

    /** 最高分佣比例 (百分比), 为空时不限 */
    private BigDecimal maxBrokerage;

    /** 库存 */
    private Integer stock;
}
