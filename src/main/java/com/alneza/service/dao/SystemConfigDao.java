package com.alneza.service.dao;

import com.alneza.common.model.system.SystemConfig;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 系统配置
 */
public interface SystemConfigDao extends BaseMapper<SystemConfig> {
}
