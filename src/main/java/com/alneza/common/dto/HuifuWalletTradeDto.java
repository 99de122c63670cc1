/*
 * Holds query parameters for trade or reconciliation lookups, by wallet uniId or flow number, with
 * paging, a fund-flow filter and string dates.
 */
package com.alneza.common.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 交易/对账查询
 */
@Data
@Accessors(chain = true)
public class HuifuWalletTradeDto {

    private String uniId;

    private String tradeFlowNo;

    private Integer pageNumber;

    private Integer pageSize;

    /** 资金流向: 1 收入, 2 支出 */
    private String fundFlowType;

    private String startDate;

    private String endDate;
}
