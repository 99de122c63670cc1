/*
 * A settlement list row with a display name added. Its equality includes the inherited fields.
 */
package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxSettle;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结算单列表行; name 归属方名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxSettleResponse extends BcxSettle {

    private String name;
}
