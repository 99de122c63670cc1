/*
 * Maps each business operation to a name string (cla) and a Chinese description, and lets callers
 * find an operation by that name. The lookup scans the constants in declaration order and ignores
 * case. Where several constants share a name, only the first one declared can be returned by the
 * lookup.
 */
package com.alneza.service.wangshang.constants;

public enum WSBusiCode {

    JSQUERY("V2MerchantBasicdataSettlementQuery","结算记录查询"),
    CWQUERY("V2TradeAcctpaymentAcctlogQuery","账务流水查询"),
    JYFZQUERY("V2TradeTransSplitQuery","交易分账明细查询接口（废弃）"),
    YEQUERY("BkcloudfundsBalanceQueryRequest","商户余额接口"),
    ZHYEQUERY("BkcloudfundsMerchantSceneBalanceQueryRequest","账户余额信息查询接口"),
    YEPAY("V2TradeAcctpaymentPay","余额支付"),
    YEPAYJG("BkcloudfundsProtocolWithholdQueryRequest","余额支付结果"),
    YEUNFREEZE("MerchantAccountUnfreezeApply","余额解冻"),
    TAUTHSTATUS("MerchantprodMerchantArrangementInfoQueryRequest","协议代扣授权状态查询"),
    TAUTH("MerchantprodMerchantArrangeMentAuditRequest","解约授权"),
    ZDCONFIG("V2MerchantBusiBillConfig","交易结算对账单配置"),
    ZDREPLAY("V2TradeCheckReplay","交易结算对账单重新生成"),
    ZDQUERY("V2TradeCheckFilequery","交易结算对账单查询"),
    FEEFILEAPPLY("BkmbpStmtFeeFileApplyRequest","手续费对账单文件申请"),
    /**
     * Has the same cla as FEEFILEAPPLY, so getHFBusiCodeCla returns FEEFILEAPPLY for this name and
     * never this constant.
     */
    FEEFILEQUERY("BkmbpStmtFeeFileApplyRequest","手续费对账单文件查询"),
    TXQUERY("V2TradeBatchtranslogQuery","批量出金交易查询"),
    WYPAY("V2TradeOnlinepaymentBankingFrontpay","网银支付接口"),
    HDAPPLY("BkcloudfundsElectronicreceiptApplyRequest","电子回单申请"),
    HDBATCHAPPLY("BkcloudfundsElectronicreceiptBatchApplyRequest","汇总电子回单申请"),
    HDQUERY("BkcloudfundsElectronicreceiptQueryRequest","电子回单查询"),
    ENCHASHMENT("BkcloudfundsWithdrawApplyRequest","提现申请"),
    ENCHASHMENTCONFIRM("BkcloudfundsWithdrawApplyConfirmRequest","提现确认"),
    UPLOAD("MerchantprodMerchantUploadphotoRequest","图片上传接口"),
    ENT("MerchantprodMerchAppletPreRegisterRequest","企业用户基本信息开户"),
    ENTMODIFY("MerchantprodMerchUpdateMerchantRequest","企业用户基本信息修改"),
    SHRZQUERY("MerchantprodMerchRegisterQueryRequest","商户入驻查询"),
    SHXGQUERY("MerchantprodMerchAsyncUpdateMerchantQueryRequest","商户修改查询"),
    SHQUERY("MerchantprodMerchQueryRequest","商户信息查询"),
    YHQUERY("MerchantprodMerchAppletRegisterQueryRequest","用户信息查询"),
    /**
     * Here cla repeats the constant's own name, as YHLOGIN does below, rather than a request class
     * name.
     */
    YHACTIVE("YHACTIVE","商户激活字段组装"),
    YHLOGIN("YHLOGIN","商户登录小程序云资金"),
    ACTIVEQUERY("","商户激活结果查询"),
    BUSIMODIFY("V2UserBusiModify","用户业务入驻修改"),
    BUSIOPEN("V2UserBusiOpen","用户业务入驻"),
    JSPAY("V2TradePaymentJspay","聚合正扫"),
    SCANPAYQUERY("V2TradePaymentScanpayQuery","交易查询接口"),
    SCANPAYREFUND("V2TradePaymentScanpayRefund","扫码交易退款"),
    REFUNDQUERY("V2TradePaymentScanpayRefundquery","交易退款查询接口"),
    XYREFUNDAPPLY("ProtocolWithholdRefundApplyRequest","协议代扣退款申请"),
    /**
     * Shares its cla with REFUNDQUERY, which is declared earlier, so the name lookup returns
     * REFUNDQUERY instead.
     */
    XYREFUNDQUERY("V2TradePaymentScanpayRefundquery","交易退款查询接口"),
    /**
     * Shares its cla with YEPAYJG, which is declared earlier, so the name lookup returns YEPAYJG
     * for this name.
     */
    DKQUERY("BkcloudfundsProtocolWithholdQueryRequest","交易代扣查询接口"),
    APQUERY("V2TradeAcctpaymentPayQuery","余额支付查询"),
    BATCHQUERY("BkcloudfundsVostroChargeBatchQuery","充值保证金查询"),
    REFUNDAPPLY("BkcloudfundsRefundApplyRequest","支付退回申请"),
    BREFUNDQUERY("BkcloudfundsRefundQueryRequest","支付退回查询"),
    ;

    /**
     * Key matched by getHFBusiCodeCla. It is not unique across constants, so adding a constant
     * with an existing name leaves the new constant unreachable through the lookup.
     */
    private final String cla;

    /**
     * Human-readable label only. The lookup never reads it.
     */
    private final String desc;

    WSBusiCode(final String cla, final String desc) {
        this.cla = cla;
        this.desc = desc;
    }

    /**
     * Loops over values() and returns the first constant whose cla equals the argument, ignoring
     * case. It returns null when nothing matches, and also for a null argument, since
     * equalsIgnoreCase(null) is false. Example: "v2tradepaymentjspay" returns JSPAY. Callers must
     * check for null before they use the result.
     */
    public static WSBusiCode getHFBusiCodeCla(String hFBusiCodeCla) {
        for (WSBusiCode hFBusiCode : WSBusiCode.values()) {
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
