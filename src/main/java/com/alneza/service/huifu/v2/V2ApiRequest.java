package com.alneza.service.huifu.v2;

import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.core.Identify;
import com.alneza.service.huifu.init.OppsMerchantConfig;
import com.huifu.bspay.sdk.opps.client.BasePayClient;
import com.huifu.bspay.sdk.opps.core.BasePay;
import com.huifu.bspay.sdk.opps.core.request.BaseRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * 汇付V2接口请求入口
 * The business code names the builder in this package; its static method(Map) builds the SDK request
 * named by its @Identify, which is sent with the merchant configuration. The answer is the response's
 * data map (resp_code, resp_desc and the business keys).
 */
public class V2ApiRequest {

    public static Map<String, Object> api(HFBusiCode busiCode, Map<String, Object> params) throws Exception {
        Class<?> builder = Class.forName(V2ApiRequest.class.getPackage().getName() + "." + busiCode.getCla());
        BaseRequest request;
        try {
            request = (BaseRequest) builder.getMethod("method", Map.class).invoke(null, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        BasePay.initWithMerConfig(OppsMerchantConfig.getMerchantConfig());
        if (request.getFunctionCode() != null) {
            return BasePayClient.request(request);
        }
        // A request class the SDK lacks has no function code: it is named after the class,
        // e.g. V2TradeBatchtranslogQueryRequest -> v2.trade.batchtranslog.query
        String name = builder.getAnnotation(Identify.class).requestClass().getSimpleName().replaceAll("Request$", "");
        return BasePayClient.request(request, name.replaceAll("([A-Z])", ".$1").toLowerCase(), false);
    }
}
