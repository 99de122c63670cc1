/*
 * Builds a balance withdrawal request: the parameter map is copied onto the SDK request through a
 * JSON round trip, the request date is set to today, and the extend info carries only the notify
 * URL from `param`. No sequence id is generated here, so it must come from the map.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeSettlementEnchashmentRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2余额提现
 **/
@Identify(requestClass = V2TradeSettlementEnchashmentRequest.class)
public class V2TradeSettlementEnchashment {

    public static V2TradeSettlementEnchashmentRequest method(Map<String, Object> param) {
        V2TradeSettlementEnchashmentRequest v2TradeSettlementEnchashmentRequest =
                JSONObject.parseObject(JSON.toJSONString(param), V2TradeSettlementEnchashmentRequest.class);
        // Set after parsing, so today's date replaces any reqDate in `param`.
        v2TradeSettlementEnchashmentRequest.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos(param);
        v2TradeSettlementEnchashmentRequest.setExtendInfo(extendInfoMap);
        return v2TradeSettlementEnchashmentRequest;
    }

    private static Map<String, Object> getExtendInfos(Map<String, Object> param) {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        // A missing notifyUrl key leaves a null value under notify_url.
        extendInfoMap.put("notify_url", param.get("notifyUrl"));// 异步通知地址
        return extendInfoMap;
    }

}
