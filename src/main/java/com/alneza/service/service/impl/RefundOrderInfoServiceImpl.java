/*
 * Fetches a refund's detail rows by refund number.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.order.RefundOrderInfo;
import com.alneza.service.dao.RefundOrderInfoDao;
import com.alneza.service.service.RefundOrderInfoService;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * 退款单明细 服务实现类
 */
@Service
public class RefundOrderInfoServiceImpl extends ServiceImpl<RefundOrderInfoDao, RefundOrderInfo> implements RefundOrderInfoService {

    @Override
    public List<RefundOrderInfo> getListByRefundOrderNo(String refundOrderNo) {
        LambdaQueryWrapper<RefundOrderInfo> lqw = new LambdaQueryWrapper<>();
        lqw.eq(RefundOrderInfo::getRefundOrderNo, refundOrderNo);
        return list(lqw);
    }
}
