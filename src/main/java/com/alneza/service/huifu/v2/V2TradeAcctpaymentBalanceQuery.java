/*
 * Builds a V2TradeAcctpaymentBalanceQueryRequest from a parameter map. fastjson copies matching
 * keys onto the request, the request date is set to today, and the caller's reqSeqId is copied
 * into extend info as req_seq_id.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeAcctpaymentBalanceQueryRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2TradeAcctpaymentBalanceQueryRequest.class)
public class V2TradeAcctpaymentBalanceQuery {
    public static V2TradeAcctpaymentBalanceQueryRequest method(Map<String, Object>  map) {
        V2TradeAcctpaymentBalanceQueryRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradeAcctpaymentBalanceQueryRequest.class);
        // Runs after parsing, so it replaces any reqDate taken from the map.
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    private static Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        // Read from the map, not generated. If reqSeqId is missing, the entry is stored with a
        // null value.
        extendInfoMap.put("req_seq_id",  map.get("reqSeqId"));
        return  extendInfoMap;
    }
}
