package com.alneza.common.response.bcx;

import com.alneza.common.model.bcx.BcxFapiaoApply;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 开票申请单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxFapiaoApplyResponse extends BcxFapiaoApply {
}
