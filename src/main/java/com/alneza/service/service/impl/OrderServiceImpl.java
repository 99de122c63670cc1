/*
 * Reads orders by number, either singly or as a map keyed by number, and marks a batch of orders
 * as invoiced by setting fapiaoStatus to 1.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.order.Order;
import com.alneza.service.dao.OrderDao;
import com.alneza.service.service.OrderService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 订单 服务实现类
 */
@Service
public class OrderServiceImpl extends ServiceImpl<OrderDao, Order> implements OrderService {

    @Resource
    private OrderDao dao;

    @Override
    public Order getByOrderNo(String orderNo) {
        LambdaQueryWrapper<Order> lqw = Wrappers.lambdaQuery();
        lqw.eq(Order::getOrderNo, orderNo);
        lqw.last("limit 1");
        return dao.selectOne(lqw);
    }

    @Override
    public Map<String, Order> getMapByOrderNoList(List<String> orderNoList) {
        Map<String, Order> map = new HashMap<>();
        // A null or empty list returns an empty map with no query.
        if (CollUtil.isEmpty(orderNoList)) {
            return map;
        }
        LambdaQueryWrapper<Order> lqw = Wrappers.lambdaQuery();
        lqw.in(Order::getOrderNo, orderNoList);
        // Numbers with no order are simply absent from the map, and repeated numbers in the input
        // add no extra entries.
        dao.selectList(lqw).forEach(order -> map.put(order.getOrderNo(), order));
        return map;
    }

    @Override
    public Boolean writeFapiaoSuccess(List<String> orderNoList) {
        // A null or empty list returns false without touching the database.
        if (CollUtil.isEmpty(orderNoList)) {
            return false;
        }
        LambdaUpdateWrapper<Order> luw = Wrappers.lambdaUpdate();
        // All listed orders get status 1 in one statement, and the result is true when at least
        // one row was updated.
        luw.set(Order::getFapiaoStatus, 1);
        luw.in(Order::getOrderNo, orderNoList);
        return update(luw);
    }
}
