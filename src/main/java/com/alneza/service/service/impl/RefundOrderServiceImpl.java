/*
 * Looks up one refund by its refund number.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.order.RefundOrder;
import com.alneza.service.dao.RefundOrderDao;
import com.alneza.service.service.RefundOrderService;
import org.springframework.stereotype.Service;

/**
 * 退款单 服务实现类
 */
@Service
public class RefundOrderServiceImpl extends ServiceImpl<RefundOrderDao, RefundOrder> implements RefundOrderService {

    @Override
    public RefundOrder getByRefundOrderNo(String refundOrderNo) {
        LambdaQueryWrapper<RefundOrder> lqw = new LambdaQueryWrapper<>();
        lqw.eq(RefundOrder::getRefundOrderNo, refundOrderNo);
        return getOne(lqw);
    }
}
