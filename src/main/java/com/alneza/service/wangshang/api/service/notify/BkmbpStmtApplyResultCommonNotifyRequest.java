/*
 * Maps the download-apply result notification as document, then request, then head and a body.
 * Only the head carries data, and it is the part to echo back in the receipt.
 */
package com.alneza.service.wangshang.api.service.notify;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.domain.RequestHead;
import com.alneza.service.wangshang.api.domain.model.notify.BkmbpStmtApplyResultCommonNotifyModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * 通用下载申请结果通知 ant.mybank.bkmbp.stmt.apply.result.common.notify
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "document")
public class BkmbpStmtApplyResultCommonNotifyRequest extends MybankObject {
    private static final long serialVersionUID = 1L;

    @XmlElementRef
    private BkmbpStmtApplyResultCommonNotify bkmbpStmtApplyResultCommonNotify;

    /**
     * Element references resolve by root element name: head goes to RequestHead, and body goes to
     * the model that has no fields, so the body's content is skipped.
     */
    @Getter
    @Setter
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "request")
    public static class BkmbpStmtApplyResultCommonNotify extends MybankObject {
        private static final long serialVersionUID = 1L;
        @XmlElementRef
        private RequestHead requestHead;
        @XmlElementRef
        private BkmbpStmtApplyResultCommonNotifyModel bkmbpStmtApplyResultCommonNotifyModel;
    }
}
