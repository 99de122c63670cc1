/*
 * Builds a refund query request by copying the parameter map onto the SDK request through a JSON
 * round trip and attaching an empty extend-info map. No date or sequence id is generated here, so
 * whatever the request carries for them comes from `param`.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradePaymentScanpayRefundqueryRequest;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2退款查询
 **/
@Identify(requestClass = V2TradePaymentScanpayRefundqueryRequest.class)
public class V2TradePaymentScanpayRefundquery {

    public static V2TradePaymentScanpayRefundqueryRequest method(Map<String, Object> param) {
        V2TradePaymentScanpayRefundqueryRequest v2TradePaymentScanpayRefundqueryRequest =
                JSONObject.parseObject(JSON.toJSONString(param), V2TradePaymentScanpayRefundqueryRequest.class);
        Map<String, Object> extendInfoMap = getExtendInfos();
        v2TradePaymentScanpayRefundqueryRequest.setExtendInfo(extendInfoMap);
        return v2TradePaymentScanpayRefundqueryRequest;
    }

    private static Map<String, Object> getExtendInfos() {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        return extendInfoMap;
    }

}
