package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.order.OrderDetail;

import java.util.List;

/**
 * 订单明细 服务类
 */
public interface OrderDetailService extends IService<OrderDetail> {

    /**
     * 订单的全部明细
     */
    List<OrderDetail> getByOrderNo(String orderNo);

}
