package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.product.Product;

/**
 * 商品 服务类
 */
public interface ProductService extends IService<Product> {

    /**
     * 商品的总分销比例 (一级 + 二级, 百分比)
     */
    Integer getBrokerageTotal(Integer productId);

    /**
     * 改商品库存, type: add 加 / sub 减, 库存不足时返回 false
     */
    Boolean operationStock(Integer productId, Integer num, String type);
}
