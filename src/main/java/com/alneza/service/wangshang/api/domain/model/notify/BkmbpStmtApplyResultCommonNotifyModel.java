/*
 * Body element mapped with no fields, so unmarshalling skips whatever the body contains.
 */
package com.alneza.service.wangshang.api.domain.model.notify;

import com.alneza.service.wangshang.api.MybankObject;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 通用下载申请结果通知报文体（处理时不读取其中的字段）
 */
@XmlRootElement(name = "body")
public class BkmbpStmtApplyResultCommonNotifyModel extends MybankObject {
    private static final long serialVersionUID = 1L;
}
