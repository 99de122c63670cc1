package com.alneza.service.service;

import java.math.BigDecimal;

/**
 * Payment operations. Amounts are BigDecimal, so callers pass exact decimal values rather than
 * floating-point numbers.
 */
public interface AliPayService{
    /**
     * 发起支付
     *
     * @param outTradeNo 订单号
     * @param totalAmount 金额
     * @param subject 主题
     * @param body 描述
     */
    String pay(String outTradeNo, BigDecimal totalAmount, String subject, String body);

    /**
     * 退款
     *
     * @param outTradeNo 订单号
     * @param tradeNo 单号
     */
    void refund(String outTradeNo, String tradeNo, String refundReason, BigDecimal refundAmount);
}
