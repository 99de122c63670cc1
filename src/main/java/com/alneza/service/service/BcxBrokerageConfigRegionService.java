package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.bcx.BcxBrokerageConfigRegion;

/**
 * 品做佣配置关联服务类
 */
public interface BcxBrokerageConfigRegionService extends IService<BcxBrokerageConfigRegion> {

}
