/*
 * Builds the SDK request for an online-banking recharge. The caller's map is copied onto the
 * request by a JSON round trip, and the request date is set to today. The bank, order type,
 * redirect and notify fields and the split target go into extend info, with the split target as a
 * nested JSON string.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeOnlinepaymentBankingFrontpayRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2网银支付（充值）
 **/
@Identify(requestClass = V2TradeOnlinepaymentBankingFrontpayRequest.class)
public class V2TradeOnlinepaymentBankingFrontpay {

    public static V2TradeOnlinepaymentBankingFrontpayRequest method(Map<String, Object> param) {
        // Keys that match a request property fill it; keys with no matching property are dropped
        // by fastjson.
        V2TradeOnlinepaymentBankingFrontpayRequest request = JSONObject.parseObject(JSON.toJSONString(param), V2TradeOnlinepaymentBankingFrontpayRequest.class);
        // This runs after the copy, so today's date replaces any reqDate the map carried.
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos(param);
        request.setExtendInfo(extendInfoMap);
        return request;
    }

    private static Map<String, Object> getExtendInfos(Map<String, Object> param) {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        // The split target is sent as a JSON string, not as a nested map.
        extendInfoMap.put("acct_split_bunch", getAcctSplitBunch(param));// 分账对象：充值入账账户
        extendInfoMap.put("bank_id", param.get("bankId"));// 付款方银行号
        extendInfoMap.put("order_type", param.get("orderType"));// 订单类型 P-支付
        extendInfoMap.put("front_url", param.get("frontUrl"));// 页面跳转地址
        extendInfoMap.put("notify_url", param.get("notifyUrl"));// 异步通知地址
        return extendInfoMap;
    }

    /**
     * divAmt goes to the account acctId, as {"acct_infos":[{"div_amt":..,"huifu_id":..}]}.
     */
    private static String getAcctSplitBunch(Map<String, Object> param) {
        // fastjson leaves null values out of toJSONString by default, so a missing divAmt gives
        // {"acct_infos":[{"huifu_id":...}]}, with no div_amt key.
        JSONObject acctInfo = new JSONObject();
        acctInfo.put("div_amt", param.get("divAmt"));
        acctInfo.put("huifu_id", param.get("acctId"));
        JSONArray acctInfos = new JSONArray();
        acctInfos.add(acctInfo);
        JSONObject bunch = new JSONObject();
        bunch.put("acct_infos", acctInfos);
        return bunch.toJSONString();
    }
}
