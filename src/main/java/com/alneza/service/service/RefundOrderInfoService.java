/*
 * MyBatis-Plus service for refund-order lines, adding a lookup of every line belonging to one
 * refund order number.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.order.RefundOrderInfo;

import java.util.List;

/**
 * 退款单明细 服务类
 */
public interface RefundOrderInfoService extends IService<RefundOrderInfo> {

    List<RefundOrderInfo> getListByRefundOrderNo(String refundOrderNo);
}
