/*
 * Service for AliPayInfo rows that adds a lookup by merchant order number to the CRUD inherited
 * from MyBatis-Plus ServiceImpl.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.alipay.AliPayInfo;
import com.alneza.service.dao.AliPayInfoDao;
import com.alneza.service.service.AliPayInfoService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 支付宝支付 service 实现类
 */
@Service
public class AliPayInfoServiceImpl extends ServiceImpl<AliPayInfoDao, AliPayInfo> implements AliPayInfoService {
    @Resource
    private AliPayInfoDao dao;

    /**
     * 根据商家订单号获取支付宝支付订单信息
     * @param outTradeNo 商家订单号
     * @return AliPayInfo
     */
    @Override
    public AliPayInfo getByOutTradeNo(String outTradeNo) {
        LambdaQueryWrapper<AliPayInfo> lqw = Wrappers.lambdaQuery();
        lqw.eq(AliPayInfo::getOutTradeNo, outTradeNo);
        // Descending id order plus the raw limit 1 appended by last() keep at most one row, the
        // highest-id match, so selectOne does not fail when an order number repeats; null comes
        // back when none match.
        lqw.orderByDesc(AliPayInfo::getId);
        lqw.last(" limit 1");
        return dao.selectOne(lqw);
    }
}
