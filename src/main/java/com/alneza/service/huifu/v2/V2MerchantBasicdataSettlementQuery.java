/*
 * Builds a V2MerchantBasicdataSettlementQueryRequest from a caller's parameter map. fastjson
 * copies map keys that match request properties onto the request. The request date is then set to
 * today, and pageNum is moved into the extend-info map.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2MerchantBasicdataSettlementQueryRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2MerchantBasicdataSettlementQueryRequest.class)
public class V2MerchantBasicdataSettlementQuery {
    public static V2MerchantBasicdataSettlementQueryRequest method(Map<String, Object>  map) {
        V2MerchantBasicdataSettlementQueryRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2MerchantBasicdataSettlementQueryRequest.class);
        // Set after parsing, so any reqDate key in the map is overwritten by today's date.
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    private static  Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        // A missing pageNum is stored as a null value, since HashMap accepts nulls.
        extendInfoMap.put("page_num",  map.get("pageNum"));
        return  extendInfoMap;
    }
}
