package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.order.Order;

/**
 * 订单
 */
public interface OrderDao extends BaseMapper<Order> {

}
