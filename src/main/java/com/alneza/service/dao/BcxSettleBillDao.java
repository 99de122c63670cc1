/*
 * MyBatis mapper for performance bills. On top of BaseMapper CRUD, each of six owner types has a
 * list query and a statistics query, and both take one map of filters.
 */
package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxSettleBill;
import com.alneza.common.response.BcxSettleBillResponse;
import com.alneza.common.response.BcxSettleBillStatisticsResponse;

import java.util.List;
import java.util.Map;

/**
 * 业绩账单; 列表与统计按归属类型: 渠道、部门、部门成员、分销商、分销员、用户
 */
public interface BcxSettleBillDao extends BaseMapper<BcxSettleBill> {

    /**
     * PageHelper, registered in ServiceApplication, pages this and the other list queries only
     * when a page is started before the call.
     */
    List<BcxSettleBillResponse> selectChannelList(Map<String, Object> map);

    List<BcxSettleBillResponse> selectDepartmentList(Map<String, Object> map);

    List<BcxSettleBillResponse> selectDepartmentMemberList(Map<String, Object> map);

    List<BcxSettleBillResponse> selectFxsList(Map<String, Object> map);

    List<BcxSettleBillResponse> selectFxyList(Map<String, Object> map);

    List<BcxSettleBillResponse> selectUserList(Map<String, Object> map);

    /**
     * Statistics come back as one object per call; use the same filter map as the matching list
     * query so the totals agree with the listed rows.
     */
    BcxSettleBillStatisticsResponse selectChannelCount(Map<String, Object> map);

    BcxSettleBillStatisticsResponse selectDepartmentCount(Map<String, Object> map);

    BcxSettleBillStatisticsResponse selectDepartmentMemberCount(Map<String, Object> map);

    BcxSettleBillStatisticsResponse selectFxsCount(Map<String, Object> map);

    BcxSettleBillStatisticsResponse selectFxyCount(Map<String, Object> map);

    BcxSettleBillStatisticsResponse selectUserCount(Map<String, Object> map);
}
