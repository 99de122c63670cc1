/*
 * Holds a start and end time as formatted strings, as built by CrmebDateUtil.getDateLimit.
 */
package com.alneza.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 时间区间
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DateLimitUtilVo {

    private String startTime;

    private String endTime;
}
