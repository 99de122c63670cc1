package com.alneza.service.dao;

import com.alneza.common.model.system.CommonConfig;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 通用配置
 */
public interface CommonConfigDao extends BaseMapper<CommonConfig> {
}
