/*
 * JAXB maps each field of this head element directly to a capitalised child element such as
 * Version, Function or ReqMsgId, and Lombok supplies the accessors. The notify wrappers fill it
 * when a notification is unmarshalled, and the receipt builder marshals it into its response.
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
 * 请求报文头，回执原样带回
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "head")
public class RequestHead extends MybankObject {
    private static final long serialVersionUID = 1L;

    /**
     * XML element names are case-sensitive, so each name must match the incoming head exactly or
     * the field stays null.
     */
    @XmlElement(name = "Version")
    private String version;

    @XmlElement(name = "Appid")
    private String appid;

    @XmlElement(name = "Function")
    private String function;

    @XmlElement(name = "ReqTime")
    private String reqTime;

    @XmlElement(name = "ReqTimeZone")
    private String reqTimeZone;

    @XmlElement(name = "ReqMsgId")
    private String reqMsgId;

    @XmlElement(name = "Reserve")
    private String reserve;

    @XmlElement(name = "InputCharset")
    private String inputCharset;

    @XmlElement(name = "SignType")
    private String signType;
}
