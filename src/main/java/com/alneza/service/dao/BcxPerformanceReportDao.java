/*
 * MyBatis mapper for performance reports. Besides BaseMapper CRUD, it has a list query and a
 * statistics query for each of six owner types, and each pair takes the same map of filter values.
 */
package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.response.BcxPerformanceReportResponse;
import com.alneza.common.response.BcxPerformanceReportStatisticsResponse;

import java.util.List;
import java.util.Map;

/**
 * 业绩报表; 列表与统计按归属类型: 渠道、部门、部门成员、分销商、分销员、用户
 */
public interface BcxPerformanceReportDao extends BaseMapper<BcxPerformanceReport> {

    /**
     * List queries return every matching row unless the caller starts a PageHelper page first; the
     * interceptor is registered in ServiceApplication.
     */
    List<BcxPerformanceReportResponse> selectChannelList(Map<String, Object> map);

    List<BcxPerformanceReportResponse> selectDepartmentList(Map<String, Object> map);

    List<BcxPerformanceReportResponse> selectDepartmentMemberList(Map<String, Object> map);

    List<BcxPerformanceReportResponse> selectFxsList(Map<String, Object> map);

    List<BcxPerformanceReportResponse> selectFxyList(Map<String, Object> map);

    List<BcxPerformanceReportResponse> selectUserList(Map<String, Object> map);

    /**
     * Each Count query returns a single statistics object; pair it with the list query of the same
     * owner type and pass the same map so totals cover the same rows.
     */
    BcxPerformanceReportStatisticsResponse selectChannelCount(Map<String, Object> map);

    BcxPerformanceReportStatisticsResponse selectDepartmentCount(Map<String, Object> map);

    BcxPerformanceReportStatisticsResponse selectDepartmentMemberCount(Map<String, Object> map);

    BcxPerformanceReportStatisticsResponse selectFxsCount(Map<String, Object> map);

    BcxPerformanceReportStatisticsResponse selectFxyCount(Map<String, Object> map);

    BcxPerformanceReportStatisticsResponse selectUserCount(Map<String, Object> map);
}
