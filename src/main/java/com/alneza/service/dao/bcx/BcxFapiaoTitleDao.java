package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxFapiaoTitle;

/**
 * 发票抬头
 */
public interface BcxFapiaoTitleDao extends BaseMapper<BcxFapiaoTitle> {

}
