/*
 * Reads system configuration values by name; ProductServiceImpl takes its default brokerage ratios
 * from here.
 */
package com.alneza.service.service.impl;

import com.alneza.common.model.system.SystemConfig;
import com.alneza.service.dao.SystemConfigDao;
import com.alneza.service.service.SystemConfigService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import org.springframework.stereotype.Service;

/**
 * 系统配置 服务实现类
 */
@Service
public class SystemConfigServiceImpl extends ServiceImpl<SystemConfigDao, SystemConfig> implements SystemConfigService {

    @Override
    public String getValueByKey(String key) {
        // Among rows that share a name, the highest id wins through descending order and limit 1;
        // no matching row gives null.
        SystemConfig config = lambdaQuery().eq(SystemConfig::getName, key).orderByDesc(SystemConfig::getId).last("limit 1").one();
        return config == null ? null : config.getValue();
    }
}
