/*
 * Holds a paged, date-bounded query for the withdrawal records of one wallet identified by uniId.
 */
package com.alneza.common.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 取现记录查询
 */
@Data
@Accessors(chain = true)
public class HuifuWalletTranslogDto {

    private String uniId;

    private Integer pageNumber;

    private Integer pageSize;

    private String startDate;

    private String endDate;
}
