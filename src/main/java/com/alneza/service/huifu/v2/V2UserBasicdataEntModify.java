/*
 * Builds an enterprise information change request. The parameter map is parsed into a
 * V2UserBasicdataEntModifySubRequest through a JSON round trip, and a fresh date and sequence id
 * are set. An extend-info map is then attached that renames nine camelCase keys from `param` to
 * the snake_case names the request uses, covering registration name, short name, licence, contact
 * and registered address.
 */
package com.alneza.service.huifu.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2UserBasicdataEntModifyRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.service.huifu.core.Identify;

import java.util.HashMap;
import java.util.Map;

/**
 * v2企业信息修改申请
 **/
@Identify(requestClass = V2UserBasicdataEntModifyRequest.class)
public class V2UserBasicdataEntModify {

    public static V2UserBasicdataEntModifySubRequest method(Map<String, Object> param) {
        // The JSON round trip fills fields whose names match the map keys; the snake_case extend
        // fields are filled separately below from the same map.
        V2UserBasicdataEntModifySubRequest v2UserBasicdataEntModifyRequest = JSONObject.parseObject(JSON.toJSONString(param), V2UserBasicdataEntModifySubRequest.class);
        v2UserBasicdataEntModifyRequest.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        // Both values are set after parsing, so they replace any reqDate or reqSeqId the caller
        // supplied.
        v2UserBasicdataEntModifyRequest.setReqSeqId(SequenceTools.getReqSeqId32());
        Map<String, Object> extendInfoMap = getExtendInfos(param);
        v2UserBasicdataEntModifyRequest.setExtendInfo(extendInfoMap);
        return v2UserBasicdataEntModifyRequest;
    }

    private static Map<String, Object> getExtendInfos(Map<String, Object> param) {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        // Each entry copies one key as is; for example, regName "Acme" becomes reg_name "Acme",
        // and a missing key stores null under the snake_case name.
        extendInfoMap.put("reg_name", param.get("regName"));// 注册名称
        extendInfoMap.put("short_name", param.get("shortName"));// 简称
        extendInfoMap.put("license_code", param.get("licenseCode"));// 营业执照编号
        extendInfoMap.put("contact_name", param.get("contactName"));// 联系人姓名
        extendInfoMap.put("contact_mobile", param.get("contactMobile"));// 联系人手机号
        extendInfoMap.put("reg_prov_id", param.get("regProvId"));// 注册省份
        extendInfoMap.put("reg_area_id", param.get("regAreaId"));// 注册地区
        extendInfoMap.put("reg_district_id", param.get("regDistrictId"));// 注册区县
        extendInfoMap.put("reg_detail", param.get("regDetail"));// 注册详细地址
        return extendInfoMap;
    }

    private static String getFileList() {
        // 上传文件列表
        JSONObject fileList = new JSONObject();
        // 文件类型
        fileList.put("file_type", "F01");
        // 文件ID
        fileList.put("file_id", "71da066c-5d15-3658-a86d-4e85ee67808a");
        // 文件名
        fileList.put("file_name", "企业营业执照1.jpg");

        JSONArray fileListArray = new JSONArray();
        fileListArray.add(fileList);
        return fileListArray.toJSONString();
    }
}
