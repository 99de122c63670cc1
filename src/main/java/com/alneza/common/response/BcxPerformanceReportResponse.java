/*
 * Adds display fields to a report row. Its equals and hashCode also cover the inherited fields.
 */
package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxPerformanceReport;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业绩报表列表行; name 归属方名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxPerformanceReportResponse extends BcxPerformanceReport {

    private String name;

    private String orderUserName;
}
