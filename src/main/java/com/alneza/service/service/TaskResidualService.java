package com.alneza.service.service;

import com.alneza.common.model.system.TaskResidual;
import com.baomidou.mybatisplus.extension.service.IService;

/**
 * 任务补偿 服务类: 失败的调用存为任务, 以便重试
 */
public interface TaskResidualService extends IService<TaskResidual> {

    /**
     * @param methodName 重试的方法名
     * @param taskName 任务说明
     * @param className 方法所在的类
     * @param paramCount 参数个数
     * @param paramTypes 参数类型, 逗号分隔
     * @param paramValues 参数值
     */
    void saveTaskResidual(String methodName, String taskName, String className, int paramCount, String paramTypes, String paramValues);
}
