/*
 * Maps a performance bill for one party and month, with order count, order and brokerage totals
 * and settlement status; a distributor-staff bill points to its distributor's bill through
 * fxsSettleBillId, and the code supplies the id.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 业绩账单
 */
@Data
@Accessors(chain = true)
public class BcxSettleBill {

    /** 雪花 id, 由代码生成 */
    @TableId(type = IdType.INPUT)
    private Long id;

    private Long belongId;

    private Integer belongType;

    /** 分销员账单所属的分销商账单 */
    private Long fxsSettleBillId;

    /** 账期 yyyy-MM */
    private String billPeriod;

    private Integer orderCount;

    private BigDecimal orderTotalPrice;

    private BigDecimal brokerageTotalPrice;

    private BigDecimal brokerageSettleTotalPrice;

    private Integer settleStatus;

    private Date createTime;

    private Date updateTime;
}
