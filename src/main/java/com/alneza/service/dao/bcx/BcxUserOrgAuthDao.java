package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxUserOrgAuth;

/**
 * 组织授权
 */
public interface BcxUserOrgAuthDao extends BaseMapper<BcxUserOrgAuth> {



}
