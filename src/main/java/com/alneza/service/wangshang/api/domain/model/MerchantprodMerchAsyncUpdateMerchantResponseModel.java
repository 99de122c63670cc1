/*
 * JAXB unmarshals the "body" element of an asynchronous merchant update reply into respInfo and
 * orderNo through field access. The hand-written accessors serve callers only, and JAXB does not
 * go through them.
 */
package com.alneza.service.wangshang.api.domain.model;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.domain.RespInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 异步修改商家信息响应
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "body")
public class MerchantprodMerchAsyncUpdateMerchantResponseModel extends MybankObject {

    private static final long serialVersionUID = 8483817784131067609L;

    /**
     *系统响应信息
     */
    @XmlElementRef
    private RespInfo respInfo;

    /**
     * 商家受理单号
     */
    @XmlElement(name = "OrderNo")
    private String orderNo;

    /**
     * JAXB needs this no-argument constructor to create the instance before it fills the fields.
     */
    public MerchantprodMerchAsyncUpdateMerchantResponseModel() {
    }

    public RespInfo getRespInfo() {
        return this.respInfo;
    }

    public void setRespInfo(RespInfo respInfo) {
        this.respInfo = respInfo;
    }

    /**
     * Holds null when the reply carries no OrderNo element, since JAXB leaves absent elements
     * unset.
     */
    public String getOrderNo() {
        return this.orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

}
