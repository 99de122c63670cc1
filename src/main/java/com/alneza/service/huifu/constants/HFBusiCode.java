/*
 * Maps short business keys to the Huifu API interface names (cla) they represent, each with a
 * Chinese description. getHFBusiCodeCla resolves a constant from its interface name, not from the
 * enum name, and returns null when nothing matches.
 */
package com.alneza.service.huifu.constants;

public enum HFBusiCode{

    /**
     * 业务接口
     */
    JSQUERY("V2MerchantBasicdataSettlementQuery", "结算记录查询"),
    CWQUERY("V2TradeAcctpaymentAcctlogQuery", "账务流水查询"),
    JYFZQUERY("V2TradeTransSplitQuery", "交易分账明细查询接口（废弃）"),
    YEQUERY("V2TradeAcctpaymentBalanceQuery", "账户余额信息查询接口"),
    YEPAY("V2TradeAcctpaymentPay", "余额支付"),
    ZDCONFIG("V2MerchantBusiBillConfig", "交易结算对账单配置"),
    ZDREPLAY("V2TradeCheckReplay", "交易结算对账单重新生成"),
    ZDQUERY("V2TradeCheckFilequery", "交易结算对账单查询"),
    TXQUERY("V2TradeBatchtranslogQuery", "批量出金交易查询"),
    WYPAY("V2TradeOnlinepaymentBankingFrontpay", "网银支付接口"),
    HDQUERY("V2TradePaymentGetelectronicreceipt", "电子回单查询"),
    ENCHASHMENT("V2TradeSettlementEnchashment", "取现接口"),
    ENT("V2UserBasicdataEnt", "企业用户基本信息开户"),
    ENTMODIFY("V2UserBasicdataEntModify", "企业用户基本信息修改"),
    YHQUERY("V2UserBasicdataQuery", "用户信息查询"),
    BUSIMODIFY("V2UserBusiModify", "用户业务入驻修改"),
    BUSIOPEN("V2UserBusiOpen", "用户业务入驻"),
    JSPAY("V2TradePaymentJspay", "聚合正扫"),
    SCANPAYQUERY("V2TradePaymentScanpayQuery", "交易查询接口"),
    SCANPAYREFUND("V2TradePaymentScanpayRefund", "扫码交易退款"),
    REFUNDQUERY("V2TradePaymentScanpayRefundquery", "交易退款查询接口"),
    APQUERY("V2TradeAcctpaymentPayQuery", "余额支付查询"),


    /**
     * This lone semicolon closes the constant list, so new entries go above it.
     */
    ;

    /**
     * cla holds the interface name and is the only field that lookups match against.
     */
    private final String cla;
    private final String desc;

    HFBusiCode(final String cla, final String desc) {
        this.cla = cla;
        this.desc = desc;
    }

    /**
     * The comparison ignores case, so "v2tradepaymentjspay" returns JSPAY, while "JSPAY" returns
     * null because enum names are never compared.
     */
    public static HFBusiCode getHFBusiCodeCla(String hFBusiCodeCla) {
        for (HFBusiCode hFBusiCode : HFBusiCode.values()) {
            if (hFBusiCode.getCla().equalsIgnoreCase(hFBusiCodeCla)) {
                return hFBusiCode;
            }
        }
        return null;
    }

    public String getCla() {
        return cla;
    }

    public String getDesc() {
        return desc;
    }

}
