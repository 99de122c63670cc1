package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.product.Product;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * 商品
 */
public interface ProductDao extends BaseMapper<Product> {

    /** 库存加 delta (负数为减), 不够减时不改 */
    @Update("UPDATE eb_product SET stock = stock + #{delta} WHERE id = #{id} AND stock + #{delta} >= 0")
    int updateStock(@Param("id") Integer id, @Param("delta") Integer delta);

}
