package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.product.ProductAttrValue;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * 商品规格
 */
public interface ProductAttrValueDao extends BaseMapper<ProductAttrValue> {

    /** 库存加 delta (负数为减), 版本号一致且够减时才改, 并升版本号 */
    @Update("UPDATE eb_product_attr_value SET stock = stock + #{delta}, version = version + 1"
            + " WHERE id = #{id} AND type = #{type} AND version = #{version} AND stock + #{delta} >= 0")
    int updateStock(@Param("id") Integer id, @Param("delta") Integer delta, @Param("type") Integer type, @Param("version") Integer version);

}
