/*
 * Maps one brokerage rule: its owner through belongType and belongId, a channel type, an optional
 * product, a calculation type and three ratios. Regions are held in separate rows keyed by
 * configId, not on this entity.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

/**
 * 品做佣配置, productId 为空时是系统配置; 适用区域见 BcxBrokerageConfigRegion
 */
@Data
@Accessors(chain = true)
public class BcxBrokerageConfig {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer belongType;

    private Long belongId;

    private Integer channelType;

    private Integer productId;

    private Integer type;

    private BigDecimal ratio;

    private BigDecimal serviceRatio;

    private BigDecimal calculateRatio;
}
