/*
 * Maps the withhold refund result notification as document, request, head and body. After
 * unmarshalling, refundResultNotify.model holds the refund fields and requestHead holds the head
 * to echo back.
 */
package com.alneza.service.wangshang.api.service.notify;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.domain.RequestHead;
import com.alneza.service.wangshang.api.domain.model.notify.ProtocolWithholdRefundResultNotifyModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * 协议代扣退款结果通知 ant.mybank.bkcloudfunds.protocol.withhold.refund.result.notify
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "document")
public class ProtocolWithholdRefundResultNotifyRequest extends MybankObject {
    private static final long serialVersionUID = 1L;

    /**
     * Resolved through the request root name of the nested class; it stays null if the document
     * has no request element.
     */
    @XmlElementRef
    private RefundResultNotify refundResultNotify;

    @Getter
    @Setter
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "request")
    public static class RefundResultNotify extends MybankObject {
        private static final long serialVersionUID = 1L;
        @XmlElementRef
        private RequestHead requestHead;
        @XmlElementRef
        private ProtocolWithholdRefundResultNotifyModel model;
    }
}
