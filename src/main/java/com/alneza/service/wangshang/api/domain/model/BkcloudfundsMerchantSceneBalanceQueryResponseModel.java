/*
 * JAXB unmarshals the "body" element of a merchant balance query reply into this model, reading
 * and writing the private fields directly because access type is FIELD. The element name for
 * respInfo comes from RespInfo's own root declaration through @XmlElementRef. BalanceInfo and
 * ExtInfo stay raw strings, so callers parse any structure inside them. Lombok's equals and
 * hashCode compare only these fields, not MybankObject's.
 */
package com.alneza.service.wangshang.api.domain.model;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.domain.RespInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 查询商家余额返回
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "body")
public class BkcloudfundsMerchantSceneBalanceQueryResponseModel extends MybankObject {

    private static final long serialVersionUID = -4458455764630354513L;

    /**
     * 响应信息
     */
    @XmlElementRef
    private RespInfo respInfo;

    /**
     * ISV机构号
     */
    @XmlElement(name = "IsvOrgId")
    private String isvOrgId;

    /**
     * ISV传入的商家号
     */
    @XmlElement(name = "MerchantId")
    private String merchantId;

    /**
     * 币种
     */
    @XmlElement(name = "Currency")
    private String currency;

    /**
     * 商家余额信息
     */
    @XmlElement(name = "BalanceInfo")
    private String balanceInfo;

    /**
     * 扩展参数
     */
    @XmlElement(name = "ExtInfo")
    private String extInfo;

}
