package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.order.Order;

import java.util.List;
import java.util.Map;

/**
 * 订单 服务类
 */
public interface OrderService extends IService<Order> {

    /**
     * 按订单号取订单, 不存在时为 null
     */
    Order getByOrderNo(String orderNo);

    /**
     * 按订单号批量取订单, 以订单号为键
     */
    Map<String, Order> getMapByOrderNoList(List<String> orderNoList);

    /**
     * 订单开票成功: 发票状态改为已开票
     */
    Boolean writeFapiaoSuccess(List<String> orderNoList);
}
