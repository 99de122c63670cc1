package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxPayOffline;

/**
 * 线下收款
 */
public interface BcxPayOfflineDao extends BaseMapper<BcxPayOffline> {


}
