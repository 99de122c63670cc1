/*
 * Selects the product and region to load brokerage configs for.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 加载品做佣配置; productId 为空时是系统配置
 */
@Data
public class BcxBrokerageLoadSearchRequest {

    private Integer productId;

    private String regionCode;
}
