package com.alneza.service.dao;

import com.alneza.common.model.system.TransactionLog;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 支付接口调用日志
 */
public interface TransactionLogDao extends BaseMapper<TransactionLog> {
}
