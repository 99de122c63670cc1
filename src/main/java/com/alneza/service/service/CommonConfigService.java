package com.alneza.service.service;

import com.alneza.common.model.system.CommonConfig;
import com.baomidou.mybatisplus.extension.service.IService;

/**
 * 通用配置 服务类
 */
public interface CommonConfigService extends IService<CommonConfig> {

    /**
     * 按配置名取值, 没有该配置时返回 null
     */
    String getValueByKey(String key);
}
