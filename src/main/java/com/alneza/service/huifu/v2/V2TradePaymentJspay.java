/*
 * Builds the request for a mini-program payment order from a caller-supplied parameter map.
 * `method` copies the map into the SDK request through a JSON round trip, overwrites the request
 * date, sequence id and trade type, and attaches an extend-info map. `getExtendInfos` fills that
 * map with fixed defaults plus sub-objects derived from the map: a two-party split list, WeChat
 * data, Alipay data and a risk-check block taken from the current HTTP request. Most sub-objects
 * are serialized to JSON strings before they go into the map, so the extend info holds strings
 * rather than nested objects.
 */
package com.alneza.service.huifu.v2;

import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.request.V2TradePaymentJspayRequest;
import com.huifu.bspay.sdk.opps.core.utils.DateTools;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.dto.AlipayData;
import com.alneza.common.dto.Detail;
import com.alneza.common.dto.GoodsDetail;
import com.alneza.common.dto.WxData;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.RequestUtil;
import com.alneza.service.huifu.core.Identify;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * v2统一下单
 **/
@Identify(requestClass = V2TradePaymentJspayRequest.class)
public class V2TradePaymentJspay {

    public static V2TradePaymentJspayRequest method(Map<String, Object> param) {
        // Serializing the map and parsing it back fills the request fields whose names match the
        // map's keys; `param` is still passed on because `getExtendInfos` reads camelCase keys
        // such as notifyUrl, wxData and alipayData from it directly.
        V2TradePaymentJspayRequest v2TradePaymentJspayRequest = JSONObject.parseObject(JSON.toJSONString(param), V2TradePaymentJspayRequest.class);
        // The date and sequence id are set after parsing, so they replace any reqDate or reqSeqId
        // the caller put in `param`.
        v2TradePaymentJspayRequest.setReqDate(DateTools.getCurrentDateYYYYMMDD());
        v2TradePaymentJspayRequest.setReqSeqId(SequenceTools.getReqSeqId32());
        // The trade type is fixed here and overrides any tradeType value in `param`.
        v2TradePaymentJspayRequest.setTradeType("T_MINIAPP");
        Map<String, Object> extendInfoMap = getExtendInfos(param);
        v2TradePaymentJspayRequest.setExtendInfo(extendInfoMap);
        return v2TradePaymentJspayRequest;
    }

    private static Map<String, Object> getExtendInfos(Map<String, Object> param) {
        Map<String, Object> extendInfoMap = new HashMap<String, Object>();
        // The order expires five minutes after it is built, in yyyyMMddHHmmss form; a request
        // built at 10:00:00 gets an expiry string ending in 100500.
        extendInfoMap.put("time_expire", DateUtils.formatDate(DateUtils.addMinutes(new Date(), 5), "yyyyMMddHHmmss"));// 订单超时时间
        extendInfoMap.put("limit_pay_type", "NO_CREDIT");// 是否禁用信用卡
        extendInfoMap.put("delay_acct_flag", "N");// 延迟分账标识
        extendInfoMap.put("channel_no", "");// 渠道号
        extendInfoMap.put("pay_scene", "01");// 支付场景
        // The risk-check block is a JSON string holding the caller's IP, resolved from the current
        // servlet request when there is one.
        extendInfoMap.put("risk_check_data", getRiskCheckData());//安全风险检查

        // The split list is built from the commissionAmount, huifuId, inAmount and
        // inWalletAccountNo entries of `param`.
        extendInfoMap.put("acct_split_bunch", getAcctSplitBunch(param));// 分账对象
        extendInfoMap.put("term_div_coupon_type", "0");// 商户优惠类型
        // `getWxData` reads the parsed WeChat data without a null check, so `param` must carry
        // wxData as a JSON string.
        extendInfoMap.put("wx_data", getWxData(param));// 微信子参数
        // When no Alipay data is parsed, this entry is the string of an empty JSON object.
        extendInfoMap.put("alipay_data", getAlipayData(param));// 支付宝子参数

        extendInfoMap.put("fq_mer_discount_flag", "N");// 花呗手续费商户优惠标识
        // The value is copied as is, so a missing notifyUrl key puts a null value into the map.
        extendInfoMap.put("notify_url", param.get("notifyUrl"));// 异步通知地址

        extendInfoMap.put("remark", param.get("remark"));// 备注
        extendInfoMap.put("acct_id", "");// 出款账户号

        return extendInfoMap;
    }

    private static String getCombinedpayData() {
        // 组合支付宽表参数
        JSONObject combinedpayData = new JSONObject();

        JSONArray combinedpayDataList = new JSONArray();
        combinedpayDataList.add(combinedpayData);

        return combinedpayDataList.toJSONString();
    }

    private static String getRiskCheckData() {
        // This fallback is kept when there is no current request or the lookup throws, because the
        // catch below swallows any exception.
        String ipAddr = "127.0.0.1";
        try {
            HttpServletRequest request = RequestUtil.getRequest();
            // Hutool resolves the client IP from the request; passing null adds no extra header
            // names to the ones it checks.
            ipAddr = ServletUtil.getClientIP(request, null);
        } catch (Exception e) {
            // 取不到请求时使用默认IP
        }
        // 安全风险检查
        JSONObject riskCheckData = new JSONObject();
        // 设备IP地址
        riskCheckData.put("ip_addr", ipAddr);
        // 基站编号
        riskCheckData.put("base_station", "");
        // 纬度
        riskCheckData.put("latitude", "");
        // 经度
        riskCheckData.put("longitude", "");
        // Returned as a JSON string: only ip_addr carries a value, and the location fields are
        // sent blank.
        return riskCheckData.toJSONString();
    }

    private static String getTerminalDeviceData() {
        // 终端设备信息
        JSONObject terminalDeviceData = new JSONObject();
        terminalDeviceData.put("devs_id", "SPINTP357338300264411");
        terminalDeviceData.put("device_type", "1");
        terminalDeviceData.put("device_ip", "10.10.0.1");
        terminalDeviceData.put("device_mac", "");

        terminalDeviceData.put("device_imei", "");
        terminalDeviceData.put("device_imsi", "");
        terminalDeviceData.put("device_icc_id", "");
        terminalDeviceData.put("device_wifi_mac", "");

        terminalDeviceData.put("device_gps", "192.168.0.0");

        return terminalDeviceData.toJSONString();
    }

    /**
     * Builds a two-entry split list: the first entry pays commissionAmount to huifuId and the
     * second pays inAmount to inWalletAccountNo. For example, commissionAmount "1.00" and inAmount
     * "9.00" give [{"div_amt":"1.00",...},{"div_amt":"9.00",...}]. The values keep whatever type
     * `param` holds.
     */
    private static JSON getAcctInfosRucan(Map<String, Object> param) {
        // 分账对象信息
        JSONArray acctInfos1 = new JSONArray();
        // 分账对象信息1
        JSONObject person1 = new JSONObject();
        person1.put("div_amt", param.get("commissionAmount"));// 分账金额
        person1.put("huifu_id", param.get("huifuId"));// 分账对象

        acctInfos1.add(person1);
        // 分账对象信息2
        JSONObject person2 = new JSONObject();
        person2.put("div_amt", param.get("inAmount"));// 分账金额
        person2.put("huifu_id", param.get("inWalletAccountNo"));// 分账对象
        acctInfos1.add(person2);
        return acctInfos1;
    }

    /**
     * Wraps the split list under acct_infos and returns it as a string, so acct_split_bunch
     * becomes {"acct_infos":[...]} in text form.
     */
    private static String getAcctSplitBunch(Map<String, Object> param) {
        // 单笔分账
        JSONObject personFirst = new JSONObject();
        personFirst.put("acct_infos", getAcctInfosRucan(param));

        return personFirst.toJSONString();
    }


    private static String getDcData() {
        // 数币宽表参数
        JSONObject dcData = new JSONObject();
        return dcData.toJSONString();
    }

    /**
     * One JSON object per WeChat goods item with id, name, price and quantity; `Integer.valueOf`
     * makes the quantity an Integer, so it serializes as a JSON number.
     */
    private static JSON getGoodsDetailWxRucan(List<GoodsDetail> goods_detail) {
        // 商品明细
        JSONArray acctInfos1 = new JSONArray();
        for (GoodsDetail d : goods_detail) {
            // 商品明细项
            JSONObject person1 = new JSONObject();
            person1.put("goods_id", d.getGoods_id());// 商品ID
            person1.put("goods_name", d.getGoods_name());// 商品名
            person1.put("price", d.getPrice());// 商品单价
            person1.put("quantity", Integer.valueOf(d.getQuantity()));// 商品数量
            acctInfos1.add(person1);
        }
        return acctInfos1;
    }

    /**
     * Nests the goods array and cost_price as objects inside detail, rather than strings, so they
     * serialize inline within wx_data.
     */
    private static JSON getDetail(Detail detail) {
        JSONObject detailObj = new JSONObject();
        detailObj.put("goods_detail", getGoodsDetailWxRucan(detail.getGoods_detail()));

        detailObj.put("cost_price", detail.getCost_price());
        return detailObj;
    }

    private static JSON getStoreInfo() {
        // 门店信息
        JSONObject storeInfo1 = new JSONObject();
        JSONArray acctInfos1 = new JSONArray();
        acctInfos1.add(storeInfo1);
        return acctInfos1;
    }

    private static JSON getSceneInfo() {
        JSONObject sceneInfo = new JSONObject();
        return sceneInfo;
    }

    private static String getWxData(Map<String, Object> param) {
        // 微信支付宽表参数
        WxData wxDataParam = null;
        if (StringUtils.isNotEmpty(param.get("wxData") + "")) {
            wxDataParam = JSONObject.parseObject(param.get("wxData") + "", WxData.class);
        }

        JSONObject wxData = new JSONObject();
        // Fields of the parsed object are used directly; sub_appid, openid, sub_openid and body
        // come only from the caller's wxData.
        wxData.put("sub_appid", wxDataParam.getSub_appid());
        wxData.put("openid", wxDataParam.getOpenid());
        wxData.put("sub_openid", wxDataParam.getSub_openid());
        wxData.put("attach", "");// 附加数据
        wxData.put("body", wxDataParam.getBody());
        // The detail value is a JSON object, so it appears nested inside the wx_data string and is
        // not quoted a second time.
        wxData.put("detail", getDetail(wxDataParam.getDetail()));// 商品详情

        return wxData.toJSONString();
    }

    private static JSON getExtendParams() {
        JSONObject extendParams = new JSONObject();
        extendParams.put("card_type", "");
        extendParams.put("food_order_type", "qr_order");
        extendParams.put("hb_fq_num", "");
        extendParams.put("hb_fq_seller_percent", "");
        extendParams.put("industry_reflux_info", "string");
        extendParams.put("parking_id", "123wsx");
        extendParams.put("sys_service_provider_id", "1111111");
        return extendParams;
    }

    /**
     * Alipay goods items carry the same four values as the WeChat list plus four fields that are
     * always sent blank.
     */
    private static JSON getGoodsDetail(List<GoodsDetail> goods_detail) {
        // 商品明细
        JSONArray acctInfos1 = new JSONArray();
        for (GoodsDetail d : goods_detail) {
            // 商品明细项
            JSONObject person1 = new JSONObject();
            person1.put("goods_id", d.getGoods_id());// 商品ID
            person1.put("goods_name", d.getGoods_name());// 商品名
            person1.put("price", d.getPrice());// 商品单价
            person1.put("quantity", Integer.valueOf(d.getQuantity()));// 商品数量
            person1.put("body", "");
            person1.put("categories_tree", "");
            person1.put("goods_category", "");
            person1.put("show_url", "");
            acctInfos1.add(person1);
        }
        return acctInfos1;
    }

    private static String getAlipayData(Map<String, Object> param) {
        // 支付宝支付宽表参数
        AlipayData alipayData = null;
        if (StringUtils.isNotEmpty(param.get("alipayData") + "")) {
            alipayData = JSONObject.parseObject(param.get("alipayData") + "", AlipayData.class);
        }
        JSONObject alipayDataJson = new JSONObject();
        // Every field is written only when alipayData parsed to an object; otherwise the method
        // returns "{}".
        if (alipayData != null) {
            alipayDataJson.put("buyer_id", "");
            alipayDataJson.put("alipay_store_id", "");
            alipayDataJson.put("buyer_logon_id", alipayData.getBuyer_logon_id());
            // The goods array is nested as a JSON value, and the Alipay goods list must be present
            // because it is iterated directly.
            alipayDataJson.put("goods_detail", getGoodsDetail(alipayData.getGoods_detail()));

            //商户订单号
            alipayDataJson.put("merchant_order_no", "");
            //操作员ID
            alipayDataJson.put("operator_id", "");
            alipayDataJson.put("product_code", "");
            alipayDataJson.put("seller_id", "");
            //店铺编号
            alipayDataJson.put("store_id", "");
        }
        return alipayDataJson.toJSONString();
    }

    private static JSON getPayeeInfo() {
        // 收款方信息
        JSONObject payeeInfo = new JSONObject();
        return payeeInfo;
    }

    private static String getUnionpayData() {
        // 银联宽表参数
        JSONObject unionpayData = new JSONObject();
        return unionpayData.toJSONString();
    }
}
