package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxPlatformFeeConfig;

/**
 * 平台服务费配置
 */
public interface BcxPlatformFeeConfigDao extends BaseMapper<BcxPlatformFeeConfig> {


}
