/*
 * Builds a V2TradeAcctpaymentPayRequest from a parameter map. After fastjson copies matching keys,
 * method sets today's date and adds fields that the helpers build as JSON strings: the split bunch
 * from inAmount and inWalletAccountNo, fixed risk-check data, and extend info. The extend info
 * carries goodDesc, the remark taken from comment, and terminal device data that includes the
 * client IP of the current servlet request when one can be obtained.
 */
package com.alneza.service.huifu.v2;

import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradeAcctpaymentPayRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.common.utils.RequestUtil;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@Identify(requestClass = V2TradeAcctpaymentPayRequest.class)
public class V2TradeAcctpaymentPay {
    public static V2TradeAcctpaymentPayRequest method(Map<String, Object>  map) {
        V2TradeAcctpaymentPayRequest request = JSONObject.parseObject(JSON.toJSONString(map), V2TradeAcctpaymentPayRequest.class);
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        request.setAcctSplitBunch(getAcctSplitBunch(map));
        request.setRiskCheckData(getRiskCheckData());
        Map<String, Object> extendInfoMap = getExtendInfos(map);
        request.setExtendInfo(extendInfoMap);
        return  request;
    }
    private static Map<String, Object> getExtendInfos(Map<String, Object>  map) {
        Map<String, Object> extendInfoMap= new HashMap <>();
        extendInfoMap.put("good_desc", map.get("goodDesc"));
        extendInfoMap.put("remark", map.get("comment"));
        extendInfoMap.put("terminal_device_data",  getTerminalDeviceData());
        return  extendInfoMap;
    }
    /**
     * Serializes to a JSON string rather than a nested object. device_type is fixed, and device_ip
     * is the resolved client address.
     */
    private static  String getTerminalDeviceData () {
        String clientIP= "127.0.0.1";
        // Outside of a request context the loopback address is kept
        try {
            HttpServletRequest request = RequestUtil.getRequest();
            clientIP = ServletUtil.getClientIP(request, null);
        } catch (Exception e) { }
        JSONObject dto = new JSONObject();
        dto.put("device_type", "4");
        dto.put("device_ip", clientIP);
        return  dto.toJSONString();
    }

    /**
     * Always returns a one-element array, so a payment built here splits to a single receiver.
     * Both values pass through unchanged, with no amount formatting.
     */
    private static  JSON getAcctInfos (Map<String, Object>  map) {
        JSONArray dtoList = new JSONArray();
        JSONObject dto = new JSONObject();
        dto.put("div_amt",  map.get("inAmount"));
        dto.put("huifu_id",  map.get("inWalletAccountNo"));
        dtoList.add(dto);
        return  dtoList;
    }

    /**
     * Wraps the array under acct_infos and serializes it. For example, inAmount 1.00 and
     * inWalletAccountNo A1 give an acct_infos array holding one object with div_amt 1.00 and
     * huifu_id A1.
     */
    private static  String getAcctSplitBunch (Map<String, Object>  map) {
        JSONObject dto = new JSONObject();
        dto.put("acct_infos",  getAcctInfos(map));
        return  dto.toJSONString();
    }
    /**
     * Constant for every payment; nothing from the map affects it.
     */
    private static  String getRiskCheckData () {
        JSONObject dto = new JSONObject();
        dto.put("transfer_type","03");
        return  dto.toJSONString();
    }
}
