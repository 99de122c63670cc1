package com.alneza.common.request;

import lombok.Data;

/**
 * 创建订单请求
 */
@Data
public class CreateOrderRequest {

    /** 预下单号 */
    private String preOrderNo;
}
