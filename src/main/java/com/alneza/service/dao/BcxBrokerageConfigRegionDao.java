package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxBrokerageConfigRegion;

/**
 * 分销收入分成配置 - 按地区
 */
public interface BcxBrokerageConfigRegionDao extends BaseMapper<BcxBrokerageConfigRegion> {

}
