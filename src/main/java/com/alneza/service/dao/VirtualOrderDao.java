/*
 * MyBatis-Plus mapper for virtual orders; besides inherited CRUD it declares response-shaped
 * lookups by order number, by a parameter map and by user id, a count per user, and a quantity
 * update.
 */
package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.order.VirtualOrder;
import com.alneza.common.response.VirtualOrderResponse;

import java.util.List;
import java.util.Map;

/**
 * 虚拟订单 Mapper
 */
public interface VirtualOrderDao extends BaseMapper<VirtualOrder> {

    VirtualOrderResponse getVirtualOrderByVirtualOrderNo(String virtualOrderNo);

    List<VirtualOrderResponse> queryVirtualOrderList(Map<String, Object> queryParam);

    List<VirtualOrderResponse> queryExistAvailableNumByUid(Integer uid);

    int countAvailableNumByUid(Integer uid);

    int updateNumByType(VirtualOrderResponse virtualOrder);
}
