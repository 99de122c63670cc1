/*
 * Adds settleName to a stored settlement. Its equality also covers the inherited fields.
 */
package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxSettle;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结算单详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxSettleDetailResponse extends BcxSettle {

    private String settleName;
}
