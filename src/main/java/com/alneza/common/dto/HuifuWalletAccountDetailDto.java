/*
 * Adds paging, a date range and a hide flag to the ledger-entry entity for queries; equals and
 * hashCode include the inherited fields, and setters return this for chaining.
 */
package com.alneza.common.dto;

import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 收支明细查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class HuifuWalletAccountDetailDto extends HuifuWalletAccountDetail {

    private Integer pageNumber;

    private Integer pageSize;

    private String startDate;

    private String endDate;

    private String isHideCheck;
}
