/*
 * A settlement bill list row that adds only a display name. Its equality includes the inherited
 * fields.
 */
package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxSettleBill;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业绩账单列表行; name 归属方名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxSettleBillResponse extends BcxSettleBill {

    private String name;
}
