package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxFapiaoApply;

/**
 * 开票单号关联
 */
public interface BcxFapiaoApplyDao extends BaseMapper<BcxFapiaoApply> {



}
