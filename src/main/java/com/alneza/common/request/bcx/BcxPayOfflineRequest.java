/*
 * Filters offline payments by order number and status.
 */
package com.alneza.common.request.bcx;

import lombok.Data;

/**
 * 线下收款搜索
 */
@Data
public class BcxPayOfflineRequest {

    private String orderNo;

    private Integer status;
}
