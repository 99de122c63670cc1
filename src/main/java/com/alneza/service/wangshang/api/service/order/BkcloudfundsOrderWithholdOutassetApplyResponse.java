/*
 * Binds an outsourced-asset withhold-apply reply from XML through JAXB, in two levels. The outer
 * class is the document root and keeps one nested response object. That object keeps the response
 * head and the operation-specific model. JAXB fills the fields directly under field access.
 * Callers walk from getBkcloudfundsOrderWithholdOutassetApply down to the head or the model, and
 * must allow for null at each level when an element is absent.
 */
package com.alneza.service.wangshang.api.service.order;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.MybankResponse;
import com.alneza.service.wangshang.api.domain.ResponseHead;
import com.alneza.service.wangshang.api.domain.model.order.BkcloudfundsOrderWithholdOutassetApplyResponseModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "document")
public class BkcloudfundsOrderWithholdOutassetApplyResponse extends MybankResponse {
    private static final long serialVersionUID = 4457849901722960263L;
    /**
     * Resolved by element reference, so this field matches the response element declared on the
     * nested class below.
     */
    @XmlElementRef
    private BkcloudfundsOrderWithholdOutassetApply bkcloudfundsOrderWithholdOutassetApply;

    public BkcloudfundsOrderWithholdOutassetApply getBkcloudfundsOrderWithholdOutassetApply() {
        return bkcloudfundsOrderWithholdOutassetApply;
    }

    public void setBkcloudfundsOrderWithholdOutassetApply(
            BkcloudfundsOrderWithholdOutassetApply bkcloudfundsOrderWithholdOutassetApply) {
        this.bkcloudfundsOrderWithholdOutassetApply = bkcloudfundsOrderWithholdOutassetApply;
    }

    /**
     * The nested body under the document root mirrors the shape used by the other order responses:
     * a head followed by a model.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "response")
    public static class BkcloudfundsOrderWithholdOutassetApply extends MybankObject{
        private static final long serialVersionUID = 4084802301880173888L;
        /**
         * As element references, the head and the model are matched by the element names their own
         * types declare, not by these field names.
         */
        @XmlElementRef
        private ResponseHead responseHead;
        @XmlElementRef
        private BkcloudfundsOrderWithholdOutassetApplyResponseModel bkcloudfundsOrderWithholdOutassetApplyResponseModel;

        public ResponseHead getResponseHead() {
            return responseHead;
        }

        public void setResponseHead(ResponseHead responseHead) {
            this.responseHead = responseHead;
        }

        public BkcloudfundsOrderWithholdOutassetApplyResponseModel getBkcloudfundsOrderWithholdOutassetApplyResponseModel() {
            return bkcloudfundsOrderWithholdOutassetApplyResponseModel;
        }

        public void setBkcloudfundsOrderWithholdOutassetApplyResponseModel(
                BkcloudfundsOrderWithholdOutassetApplyResponseModel bkcloudfundsOrderWithholdOutassetApplyResponseModel) {
            this.bkcloudfundsOrderWithholdOutassetApplyResponseModel = bkcloudfundsOrderWithholdOutassetApplyResponseModel;
        }
}
}
