/*
 * Builds a V2TradeAcctpaymentPayQueryRequest. fastjson copies matching map keys onto the request,
 * and the extend info carries the map's hfSeqId under the key org_hf_seq_id.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeAcctpaymentPayQueryRequest;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2TradeAcctpaymentPayQueryRequest.class)
public class V2TradeAcctpaymentPayQuery {
    public static V2TradeAcctpaymentPayQueryRequest method(Map<String, Object>  map) {
        V2TradeAcctpaymentPayQueryRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradeAcctpaymentPayQueryRequest.class);
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    private static Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        // The map key and the extend-info key differ, so callers must supply hfSeqId. A missing
        // key yields a null entry rather than an error.
        extendInfoMap.put("org_hf_seq_id",  map.get("hfSeqId"));
        return  extendInfoMap;
    }
}
