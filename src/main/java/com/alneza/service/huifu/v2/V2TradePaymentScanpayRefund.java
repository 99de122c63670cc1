/*
 * Builds the SDK request for refunding a scan-code payment. The caller map is copied onto the
 * request by a JSON round trip, the request date is set to today, and the original trade's global
 * sequence id, notify URL and remark go into extend info.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradePaymentScanpayRefundRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2扫码交易退款
 **/
@Identify(requestClass = V2TradePaymentScanpayRefundRequest.class)
public class V2TradePaymentScanpayRefund {

    /**
     * The refund names the original trade by orgHfSeqId and orgReqDate; the request date is today.
     */
    public static V2TradePaymentScanpayRefundRequest method(Map<String, Object> param) {
        V2TradePaymentScanpayRefundRequest request = JSONObject.parseObject(JSON.toJSONString(param), V2TradePaymentScanpayRefundRequest.class);
        // This is set after the copy, so it overrides any reqDate in the map.
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos(param);
        request.setExtendInfo(extendInfoMap);
        return request;
    }

    private static Map<String, Object> getExtendInfos(Map<String, Object> param) {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        // A missing key puts null into the extend map.
        extendInfoMap.put("org_hf_seq_id", param.get("orgHfSeqId"));// 原交易全局流水号
        extendInfoMap.put("notify_url", param.get("notifyUrl"));// 异步通知地址
        extendInfoMap.put("remark", param.get("remark"));// 备注
        return extendInfoMap;
    }
}
