/*
 * Works out a product's total brokerage ratio and adjusts product stock. When the product is set
 * for separate brokerage, the total comes from its own SKU figures; otherwise it comes from two
 * system configuration values.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.constants.ProductConstants;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.product.ProductAttrValue;
import com.alneza.service.dao.ProductDao;
import com.alneza.service.service.ProductAttrValueService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.SystemConfigService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 商品 服务实现类
 */
@Service
public class ProductServiceImpl extends ServiceImpl<ProductDao, Product> implements ProductService {

    @Resource
    private ProductDao dao;
    @Resource
    private ProductAttrValueService productAttrValueService;
    @Resource
    private SystemConfigService systemConfigService;

    /**
     * 单独分佣的商品取第一个普通规格的一级 + 二级比例, 其他商品取系统的一级 + 二级分销比例
     */
    @Override
    public Integer getBrokerageTotal(Integer productId) {
        Product product = dao.selectById(productId);
        // A missing product, or an isSub that is null or false, goes straight to the system
        // ratios.
        if (product != null && Boolean.TRUE.equals(product.getIsSub())) {
            List<ProductAttrValue> skuList = productAttrValueService.getListByProductIdAndType(productId, ProductConstants.PRODUCT_TYPE_NORMAL);
            if (CollUtil.isNotEmpty(skuList)) {
                // Only the first normal SKU is used: brokerage 10 and brokerageTwo 5 give 15. With
                // no normal SKU, the system ratios apply even for isSub products.
                return skuList.get(0).getBrokerage() + skuList.get(0).getBrokerageTwo();
            }
        }
        // Both values are parsed as integers, so "5" and "3" give 8. A missing key or a
        // non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(systemConfigService.getValueByKey("retail_store_brokerage_first_ratio"))
                + Integer.parseInt(systemConfigService.getValueByKey("retail_store_brokerage_second_ratio"));
    }

    @Override
    public Boolean operationStock(Integer productId, Integer num, String type) {
        // As with SKU stock, "add" adds num and any other type subtracts it; the result is true
        // only when the mapper reports a changed row.
        return dao.updateStock(productId, "add".equals(type) ? num : -num) > 0;
    }
}
