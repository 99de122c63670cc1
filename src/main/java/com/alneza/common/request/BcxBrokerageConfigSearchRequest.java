/*
 * Filters brokerage configs by product, owner type and region. The all-args constructor lets a
 * caller build the filter in one call.
 */
package com.alneza.common.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 品做佣配置搜索; productId 为空时是系统配置
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BcxBrokerageConfigSearchRequest {

    private Integer productId;

    private Integer belongType;

    private String regionCode;
}
