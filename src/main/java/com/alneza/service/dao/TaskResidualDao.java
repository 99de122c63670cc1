package com.alneza.service.dao;

import com.alneza.common.model.system.TaskResidual;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 任务补偿
 */
public interface TaskResidualDao extends BaseMapper<TaskResidual> {
}
