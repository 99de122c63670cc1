/*
 * Maps platform service fees at merchant, product or SKU level, each with its own type, amount and
 * priority for sell, lease and instalment fees. updateTime has update strategy NEVER, so
 * MyBatis-Plus updates skip it.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 平台服务费配置: level 1 = 商户, 3 = 商品, 4 = SKU
 * 费用类型 0 = 按比例, 1 = 按件固定金额
 */
@Data
@Accessors(chain = true)
public class BcxPlatformFeeConfig {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer level;

    private Integer merId;

    private Integer productId;

    private Integer skuId;

    private Integer sellFeeType;

    private BigDecimal sellFee;

    private Integer sellFeePriority;

    private Integer leaseFeeType;

    private BigDecimal leaseFee;

    private Integer leaseFeePriority;

    private Integer instalmentFeeType;

    /**
     * Stores instalment fees per period count, 3, 6, 9 or 12, with no field for any other count.
     */
    private BigDecimal period3Fee;

    private BigDecimal period6Fee;

    private BigDecimal period9Fee;

    private BigDecimal period12Fee;

    private Integer instalmentFeePriority;

    /** 由数据库维护 */
    @TableField(updateStrategy = FieldStrategy.NEVER)
    private Date updateTime;
}
