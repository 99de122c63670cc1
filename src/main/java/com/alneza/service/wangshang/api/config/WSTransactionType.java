/*
 * Maps each transaction type code, matched by its constant name, to a Chinese description;
 * getDescriptionByType turns a code string into that description and returns null when no constant
 * matches.
 */
package com.alneza.service.wangshang.api.config;

/**
 * 网商交易类型枚举
 *
 */
public enum WSTransactionType {
    ORDER_SHARE("订单分账"),
    SHARE_REFUND("分账退回"),
    BALANCE_PAY("余额支付"),
    WITHDRAW("提现"),
    VOSTRO_TRANSFER("大额汇入"),
    VOSTRO_SUB_ACCOUNT("子户来账"),
    REEXCHANGE("退汇"),
    SUBSIDY("非订单补贴"),
    MERCHANT_STMT("商户结算"),
    MERCHANT_TRADE_DETAIL_PAY("商户账单交易支付"),
    SETTLE_PAYMENT("网商结算户单笔代付至子户"),
    CASHIER_PAY("收银台支付"),
    DEPOSIT("云资金小程序-充值"),
    VOSTRO_REFUND("来账退款"),
    BALANCE_PAY_REFUND("余额支付退款"),
    MERCHANT_FUNDS_UNFREEZE("商户资金解冻"),
    MERCHANT_STMT_AVAILABLE_FREEZE("商户结算并冻结"),
    UNIFIED_PAY_REFUND("统一支付退款"),
    UNIFIED_WITHHOLD("统一代扣"),
    VOSTRO_SUB_ACCOUNT_NETS_UNION("网联子户来账"),
    PLATFORM_MARKETING_WITHHOLD("平台营销子户代扣");

    private final String description;

    // 枚举构造方法
    WSTransactionType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    // 根据传入的字符串获取枚举的描述
    public static String getDescriptionByType(String type) {
        for (WSTransactionType transactionType : values()) {
            // Matching is exact and case-sensitive on name(), so "WITHDRAW" yields "提现" while
            // "withdraw" or a null type falls through to null, instead of throwing as valueOf
            // would.
            if (transactionType.name().equals(type)) {
                return transactionType.getDescription();
            }
        }
        return null; // 如果没找到，返回null
    }
}
