/*
 * Maps one SKU of a product, with a brokerage percentage for each level and stock that is guarded
 * by an optimistic-lock version.
 */
package com.alneza.common.model.product;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 商品规格 (SKU)
 */
@Data
@Accessors(chain = true)
public class ProductAttrValue {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer productId;

    /** 规格类型, 0 = 普通商品 */
    private Integer type;

    /** 一级分佣比例 (百分比) */
    private Integer brokerage;

    /** 二级分佣比例 (百分比) */
    private Integer brokerageTwo;

    /** 库存 */
    private Integer stock;

    /** 乐观锁版本号, 每次改库存加 1 */
    private Integer version;
}
