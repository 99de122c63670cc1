/*
 * Adds settleName to a stored settlement bill. Its equals and hashCode include the inherited
 * fields.
 */
package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxSettleBill;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业绩账单详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxSettleBillDetailResponse extends BcxSettleBill {

    private String settleName;
}
