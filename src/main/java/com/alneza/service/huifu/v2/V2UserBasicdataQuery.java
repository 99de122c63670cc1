/*
 * Builds a merchant information query: the parameter map is copied onto the SDK request through a
 * JSON round trip. The huifu id, sequence id and date are then set explicitly, and an empty
 * extend-info map is attached.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2UserBasicdataQueryRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2商户信息查询
 **/
@Identify(requestClass = V2UserBasicdataQueryRequest.class)
public class V2UserBasicdataQuery {

    public static V2UserBasicdataQueryRequest method(Map<String, Object> param) {
        V2UserBasicdataQueryRequest v2UserBasicdataQueryRequest = JSONObject.parseObject(JSON.toJSONString(param), V2UserBasicdataQueryRequest.class);
        // Assigned after parsing, so any huifuId in `param` is replaced by this literal.
        v2UserBasicdataQueryRequest.setHuifuId("YOUR_HUIFU_ID");
        // A new sequence id and today's date are generated on each call and override the caller's
        // values.
        v2UserBasicdataQueryRequest.setReqSeqId(SequenceTools.getReqSeqId32());
        v2UserBasicdataQueryRequest.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos();
        v2UserBasicdataQueryRequest.setExtendInfo(extendInfoMap);
        return v2UserBasicdataQueryRequest;
    }

    private static Map<String, Object> getExtendInfos() {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        return extendInfoMap;
    }
}
