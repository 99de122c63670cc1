/*
 * Maps the withhold result notification as document, then request, then head and body.
 * Unmarshalling the whole XML with XmlConverter gives the head to echo in the receipt and the
 * model that holds the result. @XmlElementRef picks each child by the @XmlRootElement name of its
 * field's type.
 */
package com.alneza.service.wangshang.api.service.notify;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.domain.RequestHead;
import com.alneza.service.wangshang.api.domain.model.notify.BkcloudfundsProtocolWithholdResultNotifyModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * 协议授权代扣结果通知 ant.mybank.bkcloudfunds.protocol.withhold.result.notify
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "document")
public class BkcloudfundsProtocolWithholdResultNotifyRequest extends MybankObject {
    private static final long serialVersionUID = 1L;

    @XmlElementRef
    private BkcloudfundsProtocolWithholdResultNotify bkcloudfundsProtocolWithholdResultNotify;

    /**
     * The inner request element; its two fields resolve to head and body through the root names of
     * RequestHead and the model class.
     */
    @Getter
    @Setter
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "request")
    public static class BkcloudfundsProtocolWithholdResultNotify extends MybankObject {
        private static final long serialVersionUID = 1L;
        @XmlElementRef
        private RequestHead requestHead;
        @XmlElementRef
        private BkcloudfundsProtocolWithholdResultNotifyModel bkcloudfundsProtocolWithholdResultNotifyModel;
    }
}
