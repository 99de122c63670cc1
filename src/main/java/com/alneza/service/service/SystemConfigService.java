package com.alneza.service.service;

import com.alneza.common.model.system.SystemConfig;
import com.baomidou.mybatisplus.extension.service.IService;

/**
 * 系统配置 服务类
 */
public interface SystemConfigService extends IService<SystemConfig> {

    /**
     * 按配置名取值, 没有该配置时返回 null
     */
    String getValueByKey(String key);
}
