/*
 * Extends the invoice application entity with a list of its source documents, so one response
 * carries the application together with the source rows behind it.
 */
package com.alneza.common.response.bcx;

import com.alneza.common.model.bcx.BcxFapiaoApply;
import com.alneza.common.model.bcx.BcxFapiaoSource;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 开票申请单详情, 含源单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxFapiaoApplyDetailResponse extends BcxFapiaoApply {

    private List<BcxFapiaoSource> sources;
}
