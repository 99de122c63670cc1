/*
 * Builds a split-account query request by copying the parameter map onto the SDK request through a
 * JSON round trip and attaching an empty extend-info map. No date or sequence id is set here.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeTransSplitQueryRequest;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2交易分账查询
 **/
@Identify(requestClass = V2TradeTransSplitQueryRequest.class)
public class V2TradeTransSplitQuery {

    public static V2TradeTransSplitQueryRequest method(Map<String, Object> param) {
        V2TradeTransSplitQueryRequest v2TradeTransSplitQueryRequest = JSONObject.parseObject(JSON.toJSONString(param), V2TradeTransSplitQueryRequest.class);
        Map<String, Object> extendInfoMap = getExtendInfos();
        v2TradeTransSplitQueryRequest.setExtendInfo(extendInfoMap);
        return v2TradeTransSplitQueryRequest;
    }

    private static Map<String, Object> getExtendInfos() {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        return extendInfoMap;
    }

}
