package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.product.ProductAttrValue;

import java.util.List;

/**
 * 商品规格 服务类
 */
public interface ProductAttrValueService extends IService<ProductAttrValue> {

    /**
     * 商品某一规格类型的全部 SKU
     */
    List<ProductAttrValue> getListByProductIdAndType(Integer productId, int type);

    /**
     * 改 SKU 库存 (按版本号乐观锁), type: add 加 / sub 减, 库存不足或版本已变时返回 false
     */
    Boolean operationStock(Integer attrValueId, Integer num, String type, Integer productType, Integer version);
}
