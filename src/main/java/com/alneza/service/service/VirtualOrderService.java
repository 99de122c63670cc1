/*
 * Defines the service contract for virtual orders, on top of the generic CRUD that IService
 * supplies for VirtualOrder. Its operations fall into three groups: lookups by virtual order
 * number or by user, order creation and payment, and changes driven by a Map<String, Long> paired
 * with a user. The implementing class decides how each of these works.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.order.VirtualOrder;
import com.alneza.common.model.user.User;
import com.alneza.common.request.CreateOrderRequest;
import com.alneza.common.response.OrderNoResponse;
import com.alneza.common.response.VirtualOrderResponse;
import com.alneza.common.vo.MyRecord;
import com.alneza.common.vo.PreOrderInfoVo;

import java.util.List;
import java.util.Map;

/**
 * 虚拟订单服务
 */
public interface VirtualOrderService extends IService<VirtualOrder> {

    VirtualOrder getByVirtualOrderNo(String virtualOrderNo);

    VirtualOrderResponse getVirtualOrderByVirtualOrderNo(String virtualOrderNo);

    List<VirtualOrderResponse> queryVirtualOrderList(Map<String, Object> queryParam);

    List<VirtualOrderResponse> queryExistAvailableNumByUid(Integer uid);

    int countAvailableNumByUid(Integer uid);

    OrderNoResponse createOrder(CreateOrderRequest orderRequest, PreOrderInfoVo orderInfoVo, List<MyRecord> skuRecordList, User user);

    boolean virtualOrderPay(VirtualOrder virtualOrder, String uniId);

    boolean changeNumByVirtualOrderMap(Map<String, Long> virtualOrderMap, User user);

    boolean dealNumByVirtualOrderMap(Map<String, Long> virtualOrderMap, User user);
}
