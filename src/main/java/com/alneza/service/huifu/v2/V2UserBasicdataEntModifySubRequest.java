package com.alneza.service.huifu.v2;

import com.huifu.bspay.sdk.opps.core.request.V2UserBasicdataEntModifyRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * v2企业信息修改申请，含法人及营业执照有效期
 * The SDK sends only the fields declared on the request's own class, so the inherited ones are
 * declared again here.
 **/
@Data
@EqualsAndHashCode(callSuper = false)
public class V2UserBasicdataEntModifySubRequest extends V2UserBasicdataEntModifyRequest {

    private String reqDate;

    private String reqSeqId;

    private String huifuId;

    private String licenseValidityType;

    private String licenseBeginDate;

    private String licenseEndDate;

    private String legalName;

    private String legalCertType;

    private String legalCertNo;

    private String legalCertValidityType;

    private String legalCertBeginDate;

    private String legalCertEndDate;
}
