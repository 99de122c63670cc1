package com.alneza.common.response.bcx;

import com.alneza.common.model.bcx.BcxPayOffline;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 线下收款
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxPayOfflineResponse extends BcxPayOffline {
}
