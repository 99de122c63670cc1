/*
 * Builds an enterprise onboarding request: the parameter map is copied onto the SDK request
 * through a JSON round trip, today's date is set, and a fixed extend-info map is attached. The
 * extend info ignores `param`, so contact email, login name, operator and expand id are always
 * blank, and the SMS flag is always "0".
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2UserBasicdataEntRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2企业入驻
 **/
@Identify(requestClass = V2UserBasicdataEntRequest.class)
public class V2UserBasicdataEnt {

    public static V2UserBasicdataEntRequest method(Map<String, Object> param) {
        V2UserBasicdataEntRequest v2UserBasicdataEntRequest = JSONObject.parseObject(JSON.toJSONString(param), V2UserBasicdataEntRequest.class);
        // Set after parsing, so it overrides any reqDate in `param`.
        v2UserBasicdataEntRequest.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        Map<String, Object> extendInfoMap = getExtendInfos();
        v2UserBasicdataEntRequest.setExtendInfo(extendInfoMap);
        return v2UserBasicdataEntRequest;
    }

    private static Map<String, Object> getExtendInfos() {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        extendInfoMap.put("contact_email", "");// 联系邮箱
        extendInfoMap.put("login_name", "");// 登录名
        extendInfoMap.put("operator_id", "");// 操作员ID
        // Always "0", whatever the caller passes.
        extendInfoMap.put("sms_send_flag", "0");// 是否发送短信
        extendInfoMap.put("expand_id", "");
        return extendInfoMap;
    }

    private static String getFileList() {
        // 上传文件列表
        JSONObject fileList = new JSONObject();

        JSONArray fileListArray = new JSONArray();
        fileListArray.add(fileList);
        return fileListArray.toJSONString();
    }
}
