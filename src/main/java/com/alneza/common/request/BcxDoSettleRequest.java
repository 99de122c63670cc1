/*
 * Lists the settlement ids to settle and the pay way to use.
 */
package com.alneza.common.request;

import lombok.Data;

import java.util.List;

/**
 * 结算
 */
@Data
public class BcxDoSettleRequest {

    private List<Long> settleIdList;

    private Integer payWay;
}
