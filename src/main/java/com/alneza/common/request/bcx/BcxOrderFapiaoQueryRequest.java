/*
 * Filters order invoices by status, a Date window, a keyword and an optional list of ids.
 */
package com.alneza.common.request.bcx;

import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * 订单发票搜索 (商户与平台后台)
 */
@Data
public class BcxOrderFapiaoQueryRequest {

    private Integer fapiaoStatus;

    private Date timeFrom;

    private Date timeTo;

    /** 订单号、申请单号或发票号 */
    private String keyword;

    private List<Integer> fapiaoIds;
}
