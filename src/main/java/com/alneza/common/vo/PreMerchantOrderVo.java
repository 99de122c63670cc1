/*
 * Groups the sku lines that belong to one merchant within a pre-order.
 */
package com.alneza.common.vo;

import lombok.Data;

import java.util.List;

/**
 * 预下单：一个商户的商品
 */
@Data
public class PreMerchantOrderVo {

    private List<PreOrderInfoDetailVo> orderInfoList;
}
