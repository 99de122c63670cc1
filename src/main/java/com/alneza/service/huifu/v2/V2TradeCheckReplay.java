/*
 * Builds a V2TradeCheckReplayRequest by parsing the map onto the request, giving it a newly
 * generated sequence id and attaching an empty extend-info map.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeCheckReplayRequest;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2TradeCheckReplayRequest.class)
public class V2TradeCheckReplay {
    public static V2TradeCheckReplayRequest method(Map<String, Object>  map) {
        V2TradeCheckReplayRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradeCheckReplayRequest.class);
        // Generated after parsing, so any reqSeqId the map supplies is replaced by a new id on
        // each call.
        request.setReqSeqId(SequenceTools.getReqSeqId32());
        Map<String, Object> extendInfoMap = getExtendInfos();
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    /**
     * Returns a new empty HashMap on every call, so the request carries an empty extend info
     * rather than null.
     */
    private static  Map<String, Object>  getExtendInfos () {
        Map<String, Object> extendInfoMap= new HashMap <>();
        return  extendInfoMap;
    }
}
