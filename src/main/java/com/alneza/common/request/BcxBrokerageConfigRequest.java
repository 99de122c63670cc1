/*
 * Carries one brokerage config to save: its owner type and id, channel type, product, type and
 * three BigDecimal rates.
 */
package com.alneza.common.request;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 保存品做佣配置; id 为空时新增, regionCodeList 为适用区域
 */
@Data
public class BcxBrokerageConfigRequest {

    private Integer id;

    private Integer belongType;

    private Long belongId;

    private Integer channelType;

    private Integer productId;

    private Integer type;

    private BigDecimal ratio;

    private BigDecimal serviceRatio;

    private BigDecimal calculateRatio;

    private List<String> regionCodeList;
}
