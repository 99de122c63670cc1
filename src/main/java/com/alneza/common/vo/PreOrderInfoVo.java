/*
 * Top level of a pre-order: merchant id, order type and the per-merchant sku groups.
 */
package com.alneza.common.vo;

import lombok.Data;

import java.util.List;

/**
 * 预下单信息
 */
@Data
public class PreOrderInfoVo {

    private Integer merId;

    /** 订单类型 */
    private Integer type;

    private List<PreMerchantOrderVo> merchantOrderVoList;
}
