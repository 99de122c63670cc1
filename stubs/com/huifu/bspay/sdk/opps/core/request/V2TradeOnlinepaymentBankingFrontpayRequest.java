package com.huifu.bspay.sdk.opps.core.request;

import com.huifu.bspay.sdk.opps.core.enums.FunctionCodeEnum;
import lombok.Data;

/**
 * Stand-in for the payment SDK's online-banking front pay request, which SDK 3.0.1 lacks: the fields
 * that V2TradeOnlinepaymentBankingFrontpay binds. It has no function code in the SDK, so getFunctionCode
 * is null and V2ApiRequest sends it under v2.trade.onlinepayment.banking.frontpay.
 */
@Data
public class V2TradeOnlinepaymentBankingFrontpayRequest extends BaseRequest {

    private String reqDate;

    private String reqSeqId;

    private String transAmt;

    private String goodsDesc;

    @Override
    public FunctionCodeEnum getFunctionCode() {
        return null;
    }
}
