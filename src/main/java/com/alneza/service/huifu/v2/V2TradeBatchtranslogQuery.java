/*
 * Builds a V2TradeBatchtranslogQueryRequest by parsing the map onto the request with fastjson.
 * Paging values and a batch type are added to extend info. No date or sequence id is set in this
 * class.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeBatchtranslogQueryRequest;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2TradeBatchtranslogQueryRequest.class)
public class V2TradeBatchtranslogQuery {
    public static V2TradeBatchtranslogQueryRequest method(Map<String, Object>  map) {
        V2TradeBatchtranslogQueryRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradeBatchtranslogQueryRequest.class);
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    private static Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        // Always an empty string whatever the map holds, so callers cannot choose the batch type
        // through this builder.
        extendInfoMap.put("batch_trans_type", "");
        // Comes from pageSize and pageNum in the map; absent keys give null entries.
        extendInfoMap.put("page_size", map.get("pageSize"));
        extendInfoMap.put("page_num", map.get("pageNum"));
        return  extendInfoMap;
    }
}
