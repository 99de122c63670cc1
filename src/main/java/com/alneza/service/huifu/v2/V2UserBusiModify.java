/*
 * Builds the SDK request that changes a user's business settlement. It reuses V2UserBusiOpen's
 * extend-info builder, so card_info and cash_config are formed the same way as at opening.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2UserBusiModifyRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.Map;

/**
 * v2用户业务入驻修改
 **/
@Identify(requestClass = V2UserBusiModifyRequest.class)
public class V2UserBusiModify {

    /**
     * The settlement card and cash configuration travel as in the opening (V2UserBusiOpen).
     */
    public static V2UserBusiModifyRequest method(Map<String, Object> param) {
        V2UserBusiModifyRequest request = JSONObject.parseObject(JSON.toJSONString(param), V2UserBusiModifyRequest.class);
        request.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        // This calls the package-private helper in V2UserBusiOpen, so a change there changes what
        // modify requests send as well.
        Map<String, Object> extendInfoMap = V2UserBusiOpen.getExtendInfos(param);
        request.setExtendInfo(extendInfoMap);
        return request;
    }
}
