/*
 * JAXB-mapped result element with status, code and message. The receipt builder fills it and
 * marshals it into the body of its response, using the element names below.
 */
package com.alneza.service.wangshang.api.domain;

import com.alneza.service.wangshang.api.MybankObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * 响应信息：处理状态 S 成功 / F 失败，结果码和结果说明
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RespInfo")
public class RespInfo extends MybankObject {
    private static final long serialVersionUID = 1L;

    @XmlElement(name = "ResultStatus")
    private String resultStatus;

    @XmlElement(name = "ResultCode")
    private String resultCode;

    @XmlElement(name = "ResultMsg")
    private String resultMsg;
}
