package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.record.UserVisitRecord;

/**
 * 用户访问记录
 */
public interface UserVisitRecordDao extends BaseMapper<UserVisitRecord> {

}
