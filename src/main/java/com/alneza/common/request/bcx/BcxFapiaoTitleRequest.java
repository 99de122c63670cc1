package com.alneza.common.request.bcx;

/**
 * 发票抬头: 企业抬头的校验分组
 */
public class BcxFapiaoTitleRequest {

    /** 企业抬头, 普通发票 */
    public interface CompanyPlainGroup {
    }

    /** 企业抬头, 专用发票 */
    public interface CompanyDedicatedGroup {
    }
}
