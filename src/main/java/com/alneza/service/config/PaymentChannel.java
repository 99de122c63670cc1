/*
 * Lists the payment channels; each constant maps to the bean name of its wallet service
 * implementation, so a stored channel name can be resolved to a service.
 */
package com.alneza.service.config;

/**
 * 支付渠道: 名称即存储的 pay_channel 值, service 为该渠道钱包服务的 bean 名
 */
public enum PaymentChannel {

    HUIFU("huifuWalletServiceImpl"),

    WANGSHANG("wangshangWalletServiceImpl");

    private final String service;

    PaymentChannel(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    /**
     * 按名称取渠道, 未知名称返回 null
     */
    public static PaymentChannel getByName(String name) {
        for (PaymentChannel channel : values()) {
            // Matching ignores case, so "huifu" and "HUIFU" both find HUIFU. A null name matches
            // nothing, because equalsIgnoreCase(null) is false, and the loop ends with null.
            if (channel.name().equalsIgnoreCase(name)) {
                return channel;
            }
        }
        return null;
    }
}
