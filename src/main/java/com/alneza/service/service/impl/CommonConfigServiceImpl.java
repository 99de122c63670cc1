/*
 * Reads common configuration values by name.
 */
package com.alneza.service.service.impl;

import com.alneza.common.model.system.CommonConfig;
import com.alneza.service.dao.CommonConfigDao;
import com.alneza.service.service.CommonConfigService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import org.springframework.stereotype.Service;

/**
 * 通用配置 服务实现类
 */
@Service
public class CommonConfigServiceImpl extends ServiceImpl<CommonConfigDao, CommonConfig> implements CommonConfigService {

    @Override
    public String getValueByKey(String key) {
        // When several rows share the name, descending id order with limit 1 picks the highest id.
        // When no row has the name, the result is null rather than an exception.
        CommonConfig config = lambdaQuery().eq(CommonConfig::getName, key).orderByDesc(CommonConfig::getId).last("limit 1").one();
        return config == null ? null : config.getValue();
    }
}
