/*
 * Returns the HuifuWalletService bean whose Spring bean name is given, so a channel is chosen by
 * naming its bean.
 */
package com.alneza.service.factory;

import com.alneza.service.service.HuifuWalletService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.Map;

/**
 * 支付渠道工厂: 按渠道的服务名取钱包服务
 */
@Component
public class PaymentFactory {

    @Autowired
    private Map<String, HuifuWalletService> services;

    /**
     * 返回该 bean 名的钱包服务, 没有该渠道的服务时返回 null
     */
    public HuifuWalletService getPaymentChannel(String service) {
        // A plain map lookup, so an unknown name yields null.
        return services.get(service);
    }
}
