/*
 * Holds the details of a merchant update as plain string fields, with no logic of its own.
 * Lombok's @Data supplies the accessors, and fastjson reads and writes each field under the
 * capitalised key set in its @JSONField. Under fastjson's default settings, a field left null is
 * omitted from the JSON it writes.
 */
package com.alneza.service.wangshang.api.domain.model;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.io.Serializable;

@Data
public class MerchantUpdDetail implements Serializable {

    @ApiModelProperty("商户简称")
    @JSONField(name = "Alias")
    private String alias;
    @ApiModelProperty("联系人手机号")
    @JSONField(name = "ContactMobile")
    private String contactMobile;
    @ApiModelProperty("联系人姓名")
    @JSONField(name = "ContactName")
    private String contactName;

    /**
     * The description marks this as optional for enterprises, but nothing here checks the merchant
     * type.
     */
    @ApiModelProperty("负责人手机号，企业非必传")
    @JSONField(name = "PrincipalMobile")
    private String principalMobile;
    @ApiModelProperty("身份证图片正面")
    @JSONField(name = "CertPhotoA")
    private String certPhotoA;
    @ApiModelProperty("身份证图片反面")
    @JSONField(name = "CertPhotoB")
    private String certPhotoB;
    @ApiModelProperty("营业执照图片")
    @JSONField(name = "LicensePhoto")
    private String licensePhoto;
    /**
     * The description requires this whenever LicensePhoto is set, but this class does not enforce
     * that pairing, so both can be sent independently.
     */
    @ApiModelProperty("营业执照有效期，如果营业执照证件照上传，则该字段必传")
    @JSONField(name = "BussAuthVld")
    private String bussAuthVld;
    /**
     * The same applies here: this is required alongside the principal's certificate image, but
     * only by the description.
     */
    @ApiModelProperty("负责人证件有效期 如果负责人证件图片上传，则该字段必传")
    @JSONField(name = "PrincipalCertVld")
    private String principalCertVld;
    @ApiModelProperty("身份证件有效期(自然人商户)")
    @JSONField(name = "PersonCertVld")
    private String personCertVld;
    @ApiModelProperty("性别（自然人商户）")
    @JSONField(name = "PersonSex")
    private String personSex;
    @ApiModelProperty("职业（自然人商户）")
    @JSONField(name = "PersonProfession")
    private String personProfession;

    /**
     * The image fields are plain strings, and this class imposes no format on them.
     */
    @ApiModelProperty("组织机构代码证图片")
    @JSONField(name = "PrgPhoto")
    private String prgPhoto;
    @ApiModelProperty("开户许可证照片")
    @JSONField(name = "IndustryLicensePhoto")
    private String industryLicensePhoto;
    @ApiModelProperty("门头照")
    @JSONField(name = "ShopPhoto")
    private String shopPhoto;
    @ApiModelProperty("其他图片")
    @JSONField(name = "OtherPhoto")
    private String otherPhoto;
    @ApiModelProperty("其他图片")
    @JSONField(name = "CheckStandPhoto")
    private String checkStandPhoto;
    @ApiModelProperty("门店内景照片")
    @JSONField(name = "ShopEntrancePhoto")
    private String shopEntrancePhoto;
    @ApiModelProperty("手持身份证照片")
    @JSONField(name = "CertPhotoC")
    private String certPhotoC;
    @ApiModelProperty("租赁协议照片")
    @JSONField(name = "ContractPhoto")
    private String contractPhoto;
    @ApiModelProperty("税务登记证号码")
    @JSONField(name = "TaxNum")
    private String taxNum;
    @ApiModelProperty("控股人姓名")
    @JSONField(name = "ShareholderName")
    private String shareholderName;
    @ApiModelProperty("控股人身份证件类型")
    @JSONField(name = "ShareholderCertType")
    private String shareholderCertType;
    @ApiModelProperty("控股人证件号")
    @JSONField(name = "ShareholderCertNo")
    private String shareholderCertNo;
    @ApiModelProperty("控股人身份证有效期")
    @JSONField(name = "ShareholderCertVld")
    private String shareholderCertVld;

    /**
     * The address parts are independent strings, with no check that they agree with one another.
     */
    @ApiModelProperty("省份")
    @JSONField(name = "Province")
    private String province;
    @ApiModelProperty("城市")
    @JSONField(name = "City")
    private String city;
    @ApiModelProperty("区（县）")
    @JSONField(name = "District")
    private String district;
    @ApiModelProperty("详细地址")
    @JSONField(name = "Address")
    private String address;
    /**
     * The contact fields, down to Email, are also unvalidated, and any of them may stay null.
     */
    @ApiModelProperty("商户客服电话")
    @JSONField(name = "ServicePhoneNo")
    private String servicePhoneNo;
    @ApiModelProperty("邮箱")
    @JSONField(name = "Email")
    private String email;
}
