/*
 * Abstract JAXB base for response bodies: @XmlSeeAlso makes a context built from it also bind the
 * two notify response body classes, and it keeps a fixed serialVersionUID.
 */
package com.alneza.service.wangshang.api.domain;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.service.notify.BkcloudfundsNotifyResponseBody;
import com.alneza.service.wangshang.api.service.notify.BkmerchantSettleNotifyPayResultResponseBody;

import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({
    BkcloudfundsNotifyResponseBody.class,
    BkmerchantSettleNotifyPayResultResponseBody.class
})
public abstract class ResponseBody extends MybankObject {
    private static final long serialVersionUID = 8830108506025691316L;
}
