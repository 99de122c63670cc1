/*
 * Builds a V2MerchantBusiBillConfigRequest in which most fields are fixed in code. After the map
 * is parsed onto the request, the code sets the date, a newly generated sequence id, the huifu id,
 * the recon-send flag and the file type. The extend info holds one constant entry.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2MerchantBusiBillConfigRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

@Identify(requestClass = V2MerchantBusiBillConfigRequest.class)
public class V2MerchantBusiBillConfig {
    public static V2MerchantBusiBillConfigRequest method(Map<String, Object>  map) {
        V2MerchantBusiBillConfigRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2MerchantBusiBillConfigRequest.class);
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        request.setReqSeqId(SequenceTools.getReqSeqId32());
        // The id comes from this literal and never from the map, so every request built here
        // carries the same value whatever the caller passes.
        request.setHuifuId("YOUR_HUIFU_ID");
        request.setReconSendFlag("Y");
        request.setFileType( "1,2");
        Map<String, Object> extendInfoMap = getExtendInfos();
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    private static  Map<String, Object>  getExtendInfos () {
        Map<String, Object> extendInfoMap= new HashMap <>();
        // Constant, and independent of the map, because getExtendInfos takes no argument.
        extendInfoMap.put("include_data_range", "U1");
        return  extendInfoMap;
    }
}
