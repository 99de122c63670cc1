/*
 * Holds WeChat payment parameters: the app id, two openid values, a body text and a nested goods
 * Detail.
 */
package com.alneza.common.dto;

import lombok.Data;

/**
 * 微信支付参数
 */
@Data
public class WxData {

    private String sub_appid;

    private String openid;

    private String sub_openid;

    private String body;

    private Detail detail;
}
