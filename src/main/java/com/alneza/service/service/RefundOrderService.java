/*
 * MyBatis-Plus service for refund orders, adding a lookup of one refund order by its number.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.order.RefundOrder;

/**
 * 退款单 服务类
 */
public interface RefundOrderService extends IService<RefundOrder> {

    RefundOrder getByRefundOrderNo(String refundOrderNo);
}
