/*
 * Maps a settlement sheet under a bill through settleBillId, for one party and bill period, with
 * report count, totals, and settled and unsettled brokerage; a distributor-staff sheet points to
 * its distributor's sheet through fxsSettleId. The code must set the id before insert.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 结算单
 */
@Data
@Accessors(chain = true)
public class BcxSettle {

    /** 雪花 id, 由代码生成 */
    @TableId(type = IdType.INPUT)
    private Long id;

    private Long settleBillId;

    private Long belongId;

    /** 分销员结算单所属的分销商结算单 */
    private Long fxsSettleId;

    private Integer belongType;

    private String billPeriod;

    private String settleNo;

    private Integer reportCount;

    private BigDecimal totalPrice;

    private BigDecimal brokerageTotalPrice;

    private BigDecimal brokerageSettledPrice;

    private BigDecimal brokerageNotSettledPrice;

    private Integer settleStatus;

    private Integer payWay;

    private Date settleTime;

    private Date createTime;

    private Date updateTime;
}
