/*
 * Carries one product's platform fee settings for sale, lease and instalment, each with a type, an
 * amount and a priority. Instalment has a separate fee for 3, 6, 9 and 12 periods.
 */
package com.alneza.common.request.bcx;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 平台服务费配置 (商品级)
 */
@Data
public class BcxPlatformFeeConfigRequest {

    private Integer id;

    private Integer merId;

    private Integer productId;

    /** 费用类型: 0 = 按比例, 1 = 按件固定金额 */
    private Integer sellFeeType;

    private BigDecimal sellFee;

    private Integer sellFeePriority;

    private Integer leaseFeeType;

    private BigDecimal leaseFee;

    private Integer leaseFeePriority;

    private Integer instalmentFeeType;

    private BigDecimal period3Fee;

    private BigDecimal period6Fee;

    private BigDecimal period9Fee;

    private BigDecimal period12Fee;

    private Integer instalmentFeePriority;
}
