package com.alneza.common.constants;

/**
 * 商品常量
 */
public class ProductConstants {

    /** 商品类型: 普通 */
    public static final Integer PRODUCT_TYPE_NORMAL = 0;

    /** 业务类型: 风险(线下收款)订单 */
    public static final Integer BIZ_TYPE_RISK = 2;
}
