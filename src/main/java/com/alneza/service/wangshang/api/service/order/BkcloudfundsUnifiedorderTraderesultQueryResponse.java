/*
 * Receives the reply to a unified-order trade-result query as a JAXB tree. The root document
 * element holds a response element, and that element holds a response head and the query's result
 * model. Field access lets JAXB set the fields without calling the accessors. Code that reads the
 * result goes through getBkcloudfundsUnifiedorderTraderesultQuery and then to the head or the
 * model, and either level can be null when its element is absent.
 */
package com.alneza.service.wangshang.api.service.order;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.MybankResponse;
import com.alneza.service.wangshang.api.domain.ResponseHead;
import com.alneza.service.wangshang.api.domain.model.order.BkcloudfundsUnifiedorderTraderesultQueryResponseModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access makes JAXB bind the non-static fields directly, so the static serialVersionUID is
 * left out of the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "document")
public class BkcloudfundsUnifiedorderTraderesultQueryResponse extends MybankResponse {
    private static final long serialVersionUID = 3851633820547715827L;
    /**
     * The element reference takes its element name from the nested class's root-element
     * declaration, response.
     */
    @XmlElementRef
    private BkcloudfundsUnifiedorderTraderesultQuery bkcloudfundsUnifiedorderTraderesultQuery;

    public BkcloudfundsUnifiedorderTraderesultQuery getBkcloudfundsUnifiedorderTraderesultQuery() {
        return bkcloudfundsUnifiedorderTraderesultQuery;
    }

    public void setBkcloudfundsUnifiedorderTraderesultQuery(
            BkcloudfundsUnifiedorderTraderesultQuery bkcloudfundsUnifiedorderTraderesultQuery) {
        this.bkcloudfundsUnifiedorderTraderesultQuery = bkcloudfundsUnifiedorderTraderesultQuery;
    }

    /**
     * The inner response body is also marked as a root element so that the outer field's element
     * reference can resolve to it.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "response")
    public static class BkcloudfundsUnifiedorderTraderesultQuery extends MybankObject {
        private static final long serialVersionUID = 3735283221527626794L;

        @XmlElementRef
        private ResponseHead responseHead;

        /**
         * The model's XML element name comes from the model type's own declaration, not from this
         * field name.
         */
        @XmlElementRef
        private BkcloudfundsUnifiedorderTraderesultQueryResponseModel bkcloudfundsUnifiedorderTraderesultQueryResponseModel;

        public ResponseHead getResponseHead() {
            return responseHead;
        }

        public void setResponseHead(ResponseHead responseHead) {
            this.responseHead = responseHead;
        }

        public BkcloudfundsUnifiedorderTraderesultQueryResponseModel getBkcloudfundsUnifiedorderTraderesultQueryResponseModel() {
            return bkcloudfundsUnifiedorderTraderesultQueryResponseModel;
        }

        public void setBkcloudfundsUnifiedorderTraderesultQueryResponseModel(
                BkcloudfundsUnifiedorderTraderesultQueryResponseModel bkcloudfundsUnifiedorderTraderesultQueryResponseModel) {
            this.bkcloudfundsUnifiedorderTraderesultQueryResponseModel = bkcloudfundsUnifiedorderTraderesultQueryResponseModel;
        }
    }
}
