/*
 * Lists a product's SKU rows of one type, and adjusts a SKU's stock through the mapper.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.product.ProductAttrValue;
import com.alneza.service.dao.ProductAttrValueDao;
import com.alneza.service.service.ProductAttrValueService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 商品规格 服务实现类
 */
@Service
public class ProductAttrValueServiceImpl extends ServiceImpl<ProductAttrValueDao, ProductAttrValue> implements ProductAttrValueService {

    @Resource
    private ProductAttrValueDao dao;

    @Override
    public List<ProductAttrValue> getListByProductIdAndType(Integer productId, int type) {
        LambdaQueryWrapper<ProductAttrValue> lqw = Wrappers.lambdaQuery();
        lqw.eq(ProductAttrValue::getProductId, productId);
        lqw.eq(ProductAttrValue::getType, type);
        // Ascending id order makes the first element the earliest SKU, which ProductServiceImpl
        // reads for per-product brokerage.
        lqw.orderByAsc(ProductAttrValue::getId);
        return dao.selectList(lqw);
    }

    @Override
    public Boolean operationStock(Integer attrValueId, Integer num, String type, Integer productType, Integer version) {
        // "add" passes num as it is and any other type passes -num; for example, num 3 with "sub"
        // gives -3. productType and version go to the mapper unchanged, and true means at least
        // one row changed.
        return dao.updateStock(attrValueId, "add".equals(type) ? num : -num, productType, version) > 0;
    }
}
