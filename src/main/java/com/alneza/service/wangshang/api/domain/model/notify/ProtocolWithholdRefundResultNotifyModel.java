/*
 * JAXB-mapped body of a withhold refund result notification, reached as the model of its wrapper
 * request. Every field is bound as a String to the capitalised element of the same name. Amounts
 * and the finish date therefore stay as text, and callers must convert them.
 */
package com.alneza.service.wangshang.api.domain.model.notify;

import com.alneza.service.wangshang.api.MybankObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * 协议代扣退款结果通知报文体
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "body")
public class ProtocolWithholdRefundResultNotifyModel extends MybankObject {
    private static final long serialVersionUID = 1L;

    @XmlElement(name = "RefundOrderNo")
    private String refundOrderNo;

    @XmlElement(name = "OutRefundNo")
    private String outRefundNo;

    @XmlElement(name = "RelateOrderNo")
    private String relateOrderNo;

    @XmlElement(name = "RelateTransNo")
    private String relateTransNo;

    @XmlElement(name = "ChannelRefundOrderNo")
    private String channelRefundOrderNo;

    /**
     * Kept as text so the precision that was sent is preserved; convert it with BigDecimal, not
     * double, before comparing amounts.
     */
    @XmlElement(name = "RefundAmount")
    private String refundAmount;

    @XmlElement(name = "ParticipantActualRefundAmount")
    private String participantActualRefundAmount;

    @XmlElement(name = "Status")
    private String status;

    @XmlElement(name = "ErrorDesc")
    private String errorDesc;

    @XmlElement(name = "RefundFinishDate")
    private String refundFinishDate;
}
