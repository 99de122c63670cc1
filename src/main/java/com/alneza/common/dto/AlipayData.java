/*
 * Holds the buyer login id and goods list for an Alipay payment; the snake_case field names give
 * Lombok getters such as getBuyer_logon_id.
 */
package com.alneza.common.dto;

import java.util.List;
import lombok.Data;

/**
 * 支付宝支付参数
 */
@Data
public class AlipayData {

    private String buyer_logon_id;

    private List<GoodsDetail> goods_detail;
}
