package com.alneza.common.constants;

/**
 * 订单常量
 */
public class OrderConstants {

    /** 订单状态: 待支付 */
    public static final Integer ORDER_STATUS_WAIT_PAY = 0;
    /** 订单状态: 待发货（已支付） */
    public static final Integer ORDER_STATUS_WAIT_SHIPPING = 1;
    /** 订单类型: 普通 */
    public static final Integer ORDER_TYPE_NORMAL = 0;

    /** 订单状态: 已完成 */
    public static final Integer ORDER_STATUS_COMPLETE = 6;
}
