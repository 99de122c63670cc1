/*
 * Builds a V2TradeAcctpaymentAcctlogQueryRequest. fastjson copies the map's matching keys onto the
 * request, and the paging values are moved into extend info. No date or sequence id is set here,
 * so those come only from the map.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeAcctpaymentAcctlogQueryRequest;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2TradeAcctpaymentAcctlogQueryRequest.class)
public class V2TradeAcctpaymentAcctlogQuery {
    public static V2TradeAcctpaymentAcctlogQueryRequest method(Map<String, Object>  map) {
        V2TradeAcctpaymentAcctlogQueryRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradeAcctpaymentAcctlogQueryRequest.class);
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    /**
     * Copies the camel-case pageSize and pageNum into the snake-case keys. An absent key still
     * adds its entry, with a null value.
     */
    private static Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        extendInfoMap.put("page_size", map.get("pageSize"));
        extendInfoMap.put("page_num", map.get("pageNum"));
        return  extendInfoMap;
    }
}
