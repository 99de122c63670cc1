package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxFapiaoSource;
import com.alneza.common.response.bcx.BcxFapiaoSourceResponse;
import com.alneza.common.response.bcx.BcxSummaryInfo;

import java.util.List;
import java.util.Map;

/**
 * 明细
 */
public interface BcxFapiaoSourceDao extends BaseMapper<BcxFapiaoSource> {

    /**
     * 分页列表查询
     * @param param 请求查询数据
     * @return List<BcxFapiaoSourceResponse>
     */
    List<BcxFapiaoSourceResponse> selectSourceJoinApplyList(Map<String, Object> param);

    /**
     * 明细页统计数据
     * @param param 请求参数
     * @return BcxSummaryInfo
     */
    BcxSummaryInfo querySummary(Map<String, Object> param);


}
