/*
 * Builds a trade query request by copying the parameter map onto the SDK request through a JSON
 * round trip and attaching an empty extend-info map. No date or sequence id is generated here, so
 * those values come from `param` if the caller supplies them.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradePaymentScanpayQueryRequest;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2交易查询
 **/
@Identify(requestClass = V2TradePaymentScanpayQueryRequest.class)
public class V2TradePaymentScanpayQuery {

    public static V2TradePaymentScanpayQueryRequest method(Map<String, Object> param) {
        V2TradePaymentScanpayQueryRequest v2TradePaymentScanpayQueryRequest = JSONObject.parseObject(JSON.toJSONString(param), V2TradePaymentScanpayQueryRequest.class);
        // The extend info is always set, even though the map is empty.
        Map<String, Object> extendInfoMap = getExtendInfos();
        v2TradePaymentScanpayQueryRequest.setExtendInfo(extendInfoMap);
        return v2TradePaymentScanpayQueryRequest;
    }

    private static Map<String, Object> getExtendInfos() {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        return extendInfoMap;
    }

}
