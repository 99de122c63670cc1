package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxOrderRelation;
import com.alneza.common.response.bcx.BcxOrderRelationResponse;

import java.util.List;
import java.util.Map;

/**
 * 同一母订单关联订单
 */
public interface BcxOrderRelationDao extends BaseMapper<BcxOrderRelation> {

    /**
     * 根据母订单号查询子订单
     * @param param 请求参数
     * @return List<BcxOrderRelationResponse>
     */
    List<BcxOrderRelationResponse> queryByMasterOrderNo(Map<String, Object> param);

}
