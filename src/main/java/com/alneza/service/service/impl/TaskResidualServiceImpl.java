/*
 * Saves a description of a method call as one TaskResidual row.
 */
package com.alneza.service.service.impl;

import com.alneza.common.model.system.TaskResidual;
import com.alneza.service.dao.TaskResidualDao;
import com.alneza.service.service.TaskResidualService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import org.springframework.stereotype.Service;

import java.util.Date;

/**
 * 任务补偿 服务实现类
 */
@Service
public class TaskResidualServiceImpl extends ServiceImpl<TaskResidualDao, TaskResidual> implements TaskResidualService {

    @Override
    public void saveTaskResidual(String methodName, String taskName, String className, int paramCount, String paramTypes, String paramValues) {
        save(new TaskResidual().setMethodName(methodName).setTaskName(taskName).setClassName(className)
                .setParamCount(paramCount).setParamTypes(paramTypes).setParamValues(paramValues).setCreateTime(new Date()));
    }
}
