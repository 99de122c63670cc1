/*
 * JAXB-mapped body of a withhold result notification, reached through its wrapper request class.
 * Each field binds to one capitalised child element as plain text; times and status are not
 * parsed.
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
 * 协议授权代扣结果通知报文体
 */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "body")
public class BkcloudfundsProtocolWithholdResultNotifyModel extends MybankObject {
    private static final long serialVersionUID = 1L;

    /** 代扣申请时的外部操作流水号（本地 hfSeqId） */
    @XmlElement(name = "OperateNo")
    private String operateNo;

    /** 网商订单号 */
    @XmlElement(name = "OrderNo")
    private String orderNo;

    /** SUCCESS 成功，其他失败 */
    @XmlElement(name = "Status")
    private String status;

    /**
     * Bound as text; an absent element leaves the field null.
     */
    @XmlElement(name = "ErrorDesc")
    private String errorDesc;

    /** 完成时间 yyyyMMddHHmmss */
    @XmlElement(name = "FinishDate")
    private String finishDate;
}
