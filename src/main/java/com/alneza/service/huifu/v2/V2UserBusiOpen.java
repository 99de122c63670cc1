/*
 * Builds the SDK request for business onboarding. The caller map is copied onto the request by a
 * JSON round trip, and the date is set to today. The settlement card and cash settings are packed
 * as JSON strings into extend info. V2UserBusiModify calls getExtendInfos too, so both requests
 * share this card and cash format.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2UserBusiOpenRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2用户业务入驻
 **/
@Identify(requestClass = V2UserBusiOpenRequest.class)
public class V2UserBusiOpen {

    public static V2UserBusiOpenRequest method(Map<String, Object> param) {
        V2UserBusiOpenRequest request = JSONObject.parseObject(JSON.toJSONString(param), V2UserBusiOpenRequest.class);
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos(param);
        request.setExtendInfo(extendInfoMap);
        return request;
    }

    /**
     * The caller passes the settlement card in snake_case keys; they travel as the card_info and
     * cash_config JSON strings.
     */
    static Map<String, Object> getExtendInfos(Map<String, Object> param) {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        extendInfoMap.put("card_info", getCardInfo(param));// 结算卡信息
        extendInfoMap.put("cash_config", getCashConfig(param));// 取现配置
        return extendInfoMap;
    }

    private static String getCardInfo(Map<String, Object> param) {
        JSONObject cardInfo = new JSONObject();
        // Each listed key is copied by name. A missing key stores null, which fastjson omits from
        // the string, so a map without mp yields a card_info with no mp.
        for (String key : new String[]{"card_type", "card_name", "card_no", "prov_id", "area_id", "bank_code", "branch_code", "branch_name", "mp"}) {
            cardInfo.put(key, param.get(key));
        }
        return cardInfo.toJSONString();
    }

    private static String getCashConfig(Map<String, Object> param) {
        // cash_config is an array with one entry holding only cash_type; for example, cash_type
        // "A" gives [{"cash_type":"A"}].
        JSONObject cashConfig = new JSONObject();
        cashConfig.put("cash_type", param.get("cash_type"));// 取现类型
        JSONArray cashConfigList = new JSONArray();
        cashConfigList.add(cashConfig);
        return cashConfigList.toJSONString();
    }
}
