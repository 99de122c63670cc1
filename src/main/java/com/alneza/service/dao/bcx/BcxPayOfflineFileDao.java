package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxPayOfflineFile;

/**
 * 线下打款凭证记录
 */
public interface BcxPayOfflineFileDao extends BaseMapper<BcxPayOfflineFile> {


}
