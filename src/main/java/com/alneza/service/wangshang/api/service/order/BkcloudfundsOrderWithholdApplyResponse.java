/*
 * Holds a parsed withhold-apply reply as a JAXB tree: a root document element wraps a response
 * element, which carries the response head and the business model. Because of field access, JAXB
 * writes the fields directly, and the getters and setters serve calling code. Callers read
 * getBkcloudfundsOrderWithholdApply, then the head or the model. Any of these may be null when the
 * matching element was missing, since unmatched fields keep their default.
 */
package com.alneza.service.wangshang.api.service.order;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.MybankResponse;
import com.alneza.service.wangshang.api.domain.ResponseHead;
import com.alneza.service.wangshang.api.domain.model.order.BkcloudfundsOrderWithholdApplyResponseModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access makes JAXB bind the instance fields directly, so the static serialVersionUID never
 * appears in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "document")
public class BkcloudfundsOrderWithholdApplyResponse extends MybankResponse {

    private static final long serialVersionUID = 2582207626329675220L;

    /**
     * As an element reference, this field matches the element named by the nested class's own
     * root-element declaration, response, not the field name.
     */
    @XmlElementRef
    private BkcloudfundsOrderWithholdApply bkcloudfundsOrderWithholdApply;

    public BkcloudfundsOrderWithholdApply getBkcloudfundsOrderWithholdApply() {
        return bkcloudfundsOrderWithholdApply;
    }
    public void setBkcloudfundsOrderWithholdApply(
            BkcloudfundsOrderWithholdApply bkcloudfundsOrderWithholdApply) {
        this.bkcloudfundsOrderWithholdApply = bkcloudfundsOrderWithholdApply;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "response")
    public static class BkcloudfundsOrderWithholdApply extends MybankObject {
        private static final long serialVersionUID = -2629574569759774385L;
        /**
         * The element names for the head and the model come from those types' own root-element
         * declarations.
         */
        @XmlElementRef
        private ResponseHead responseHead;
        @XmlElementRef
        private BkcloudfundsOrderWithholdApplyResponseModel bkcloudfundsOrderWithholdApplyResponseModel;

        public ResponseHead getResponseHead() {
            return responseHead;
        }

        public void setResponseHead(ResponseHead responseHead) {
            this.responseHead = responseHead;
        }

        public BkcloudfundsOrderWithholdApplyResponseModel getBkcloudfundsOrderWithholdApplyResponseModel() {
            return bkcloudfundsOrderWithholdApplyResponseModel;
        }

        public void setBkcloudfundsOrderWithholdApplyResponseModel(
                BkcloudfundsOrderWithholdApplyResponseModel bkcloudfundsOrderWithholdApplyResponseModel) {
            this.bkcloudfundsOrderWithholdApplyResponseModel = bkcloudfundsOrderWithholdApplyResponseModel;
        }
}
}
