/*
 * MyBatis mapper for settlement orders. Besides BaseMapper CRUD, it pairs a list query with a
 * statistics query for each of six owner types, and both read a shared map of filters.
 */
package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.response.BcxSettleResponse;
import com.alneza.common.response.BcxSettleStatisticsResponse;

import java.util.List;
import java.util.Map;

/**
 * 结算单; 列表与统计按归属类型: 渠道、部门、部门成员、分销商、分销员、用户
 */
public interface BcxSettleDao extends BaseMapper<BcxSettle> {

    /**
     * Unpaged unless the caller starts a PageHelper page before calling; the interceptor comes
     * from ServiceApplication.
     */
    List<BcxSettleResponse> selectChannelList(Map<String, Object> map);

    List<BcxSettleResponse> selectDepartmentList(Map<String, Object> map);

    List<BcxSettleResponse> selectDepartmentMemberList(Map<String, Object> map);

    List<BcxSettleResponse> selectFxsList(Map<String, Object> map);

    List<BcxSettleResponse> selectFxyList(Map<String, Object> map);

    List<BcxSettleResponse> selectUserList(Map<String, Object> map);

    /**
     * Returns one statistics object; pass the same map as selectChannelList so the totals describe
     * the listed rows.
     */
    BcxSettleStatisticsResponse selectChannelCount(Map<String, Object> map);

    BcxSettleStatisticsResponse selectDepartmentCount(Map<String, Object> map);

    BcxSettleStatisticsResponse selectDepartmentMemberCount(Map<String, Object> map);

    BcxSettleStatisticsResponse selectFxsCount(Map<String, Object> map);

    BcxSettleStatisticsResponse selectFxyCount(Map<String, Object> map);

    BcxSettleStatisticsResponse selectUserCount(Map<String, Object> map);
}
