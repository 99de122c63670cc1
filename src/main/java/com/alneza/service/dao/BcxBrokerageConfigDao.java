package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxBrokerageConfig;
import com.alneza.common.request.BcxBrokerageConfigSearchRequest;
import com.alneza.common.response.BcxBrokerageConfigResponse;

import java.util.List;

/**
 * 品做佣配置
 */
public interface BcxBrokerageConfigDao extends BaseMapper<BcxBrokerageConfig> {

    /**
     * 适用于区域的某类归属方的配置, 带名称和品做佣id, 按 id 排序
     */
    List<BcxBrokerageConfigResponse> selectListByRegion(BcxBrokerageConfigSearchRequest request);
}
