package com.alneza.service.wangshang.api;

import cn.hutool.http.HttpRequest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alneza.service.wangshang.constants.WSBusiCode;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * 网商银行接口请求入口
 * Posts the request to the gateway address of the settings (mybank.gateway-url) and answers in the
 * vocabulary the callers share with the Huifu gateway: resp_code "00000000" on success, resp_desc,
 * and the business keys of the answer.
 */
@Component
public class WSApiRequest {

    private static String gatewayUrl;

    @Value("${mybank.gateway-url}")
    public void setGatewayUrl(String value) {
        gatewayUrl = value;
    }

    public static Map<String, Object> api(WSBusiCode busiCode, Map<String, Object> params) throws Exception {
        JSONObject request = new JSONObject(params);
        switch (busiCode) {
            case ZDQUERY:// 对账单查询
                request.put("function", "bkcloudfunds.recon.query");
                break;
            default:
                throw new IllegalArgumentException("不支持的网商接口：" + busiCode);
        }
        JSONObject answer = JSON.parseObject(HttpRequest.post(gatewayUrl).body(request.toJSONString()).execute().body());
        JSONObject respInfo = answer.getJSONObject("respInfo");
        Map<String, Object> response = new HashMap<>(answer);
        response.remove("respInfo");
        response.put("resp_code", "S".equals(respInfo.getString("resultStatus")) ? "00000000" : respInfo.getString("resultCode"));
        response.put("resp_desc", respInfo.getString("resultMsg"));
        return response;
    }
}
