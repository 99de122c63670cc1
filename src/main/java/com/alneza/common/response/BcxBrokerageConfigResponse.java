/*
 * Extends the stored brokerage config with two display fields. Its equals and hashCode include the
 * parent's fields.
 */
package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxBrokerageConfig;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 品做佣配置, 带归属方名称和品做佣id
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxBrokerageConfigResponse extends BcxBrokerageConfig {

    private String bcxId;

    private String name;
}
