package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.user.UserBrokerageRecord;

/**
 * 用户佣金记录
 */
public interface UserBrokerageRecordDao extends BaseMapper<UserBrokerageRecord> {

}
