/*
 * Builds a V2TradePaymentGetelectronicreceiptRequest. fastjson copies matching map keys onto the
 * request, and templateType and isDiv are moved into extend info under snake-case keys. No date or
 * sequence id is set here.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradePaymentGetelectronicreceiptRequest;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2TradePaymentGetelectronicreceiptRequest.class)
public class V2TradePaymentGetelectronicreceipt {
    public static V2TradePaymentGetelectronicreceiptRequest method(Map<String, Object>  map) {
        V2TradePaymentGetelectronicreceiptRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradePaymentGetelectronicreceiptRequest.class);
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    /**
     * Values are copied as they are, with no default. If templateType or isDiv is absent, its key
     * is still added with a null value.
     */
    private static Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        extendInfoMap.put("template_type",  map.get("templateType"));
        extendInfoMap.put("is_div",  map.get("isDiv"));
        return extendInfoMap;
    }
}
