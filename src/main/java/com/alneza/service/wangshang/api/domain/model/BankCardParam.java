/*
 * Holds bank card or Alipay settlement account details that travel as one JSON object. @JSONField
 * renames each field to the capitalised key that fastjson reads and writes, for example bankCardNo
 * as BankCardNo, and @ApiModelProperty repeats the field note for Swagger docs. The field notes
 * mark settlementAccountType 01 as bank card and 02 as Alipay, and mark the holder cert fields as
 * not needed for corporate accounts; nothing in this class checks those rules.
 */
package com.alneza.service.wangshang.api.domain.model;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from all fields.
 * principalCertType starts as "01" in a new instance, so it is serialized with that value unless a
 * setter overwrites it, while every other field stays null until it is set.
 */
@Data
public class BankCardParam implements Serializable {

    /**
     * 银行卡号
     */
    @ApiModelProperty(value = "银行卡号")
    @JSONField(name = "BankCardNo")
    private String bankCardNo;
    /**
     * 银行账户户名
     */
    @ApiModelProperty(value = "银行账户户名")
    @JSONField(name = "BankCertName")
    private String bankCertName;
    /**
     * 账户类型 02：对公账户
     */
    @ApiModelProperty(value = "账户类型 02：对公账户")
    @JSONField(name = "AccountType")
    private String accountType;
    /**
     * 负责人证件类型
     */
    @ApiModelProperty(value = "负责人证件类型")
    @JSONField(name = "PrincipalCertType")
    private String principalCertType = "01";
    /**
     * 联行号
     */
    @ApiModelProperty(value = "联行号")
    @JSONField(name = "ContactLine")
    private String contactLine;
    /**
     * 开户支行名称
     */
    @ApiModelProperty(value = "开户支行名称")
    @JSONField(name = "BranchName")
    private String branchName;
    /**
     * 开户支行所在省
     */
    @ApiModelProperty(value = "开户支行所在省")
    @JSONField(name = "BranchProvince")
    private String branchProvince;
    /**
     * 开户支行所在市
     */
    @ApiModelProperty(value = "开户支行所在市")
    @JSONField(name = "BranchCity")
    private String branchCity;
    /**
     * 持卡人证件类型 01：身份证 对公账户不需要填写
     */
    @ApiModelProperty(value = "持卡人证件类型 01：身份证 对公账户不需要填写")
    @JSONField(name = "CertType")
    private String certType;
    /**
     * 持卡人证件号码 对公账户不需要填写
     */
    @ApiModelProperty(value = "持卡人证件号码 对公账户不需要填写")
    @JSONField(name = "CertNo")
    private String certNo;
    /**
     * 持卡人地址 对公账户不需要填写
     */
    @ApiModelProperty(value = "持卡人地址 对公账户不需要填写")
    @JSONField(name = "CardHolderAddress")
    private String cardHolderAddress;
    /**
     * 支付宝登陆账号
     */
    @ApiModelProperty(value = "支付宝登陆账号")
    @JSONField(name = "LogonId")
    private String logonId;
    /**
     * 结算类型。可选值：01：银行卡 02: 支付宝
     */
    @ApiModelProperty(value = "结算类型。可选值：01：银行卡 02: 支付宝")
    @JSONField(name = "SettlementAccountType")
    private String settlementAccountType;
}
