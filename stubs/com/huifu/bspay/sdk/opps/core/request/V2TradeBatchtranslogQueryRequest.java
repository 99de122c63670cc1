package com.huifu.bspay.sdk.opps.core.request;

import com.huifu.bspay.sdk.opps.core.enums.FunctionCodeEnum;
import lombok.Data;

/**
 * Stand-in for the payment SDK's batch cash-out log query request, which SDK 3.0.1 lacks: the fields
 * that V2TradeBatchtranslogQuery binds. It has no function code in the SDK, so getFunctionCode is null
 * and V2ApiRequest sends it under v2.trade.batchtranslog.query.
 */
@Data
public class V2TradeBatchtranslogQueryRequest extends BaseRequest {

    private String huifuId;

    private String beginDate;

    private String endDate;

    @Override
    public FunctionCodeEnum getFunctionCode() {
        return null;
    }
}
