/*
 * Builds a V2TradeCheckFilequeryRequest. fastjson copies matching map keys onto the request,
 * today's date replaces any reqDate from the map, and fileTypeQuery is passed into extend info as
 * file_type_query.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeCheckFilequeryRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2TradeCheckFilequeryRequest.class)
public class V2TradeCheckFilequery {
    public static V2TradeCheckFilequeryRequest method(Map<String, Object>  map) {
        V2TradeCheckFilequeryRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradeCheckFilequeryRequest.class);
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    private static Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        // Passed through unchanged, without checks. A missing fileTypeQuery leaves a null value
        // under the key.
        extendInfoMap.put("file_type_query", map.get("fileTypeQuery"));
        return   extendInfoMap;
    }
}
