package com.alneza.service.service;

import com.alneza.common.model.system.TransactionLog;
import com.baomidou.mybatisplus.extension.service.IService;

/**
 * 支付接口调用日志 服务类
 */
public interface TransactionLogService extends IService<TransactionLog> {

    /**
     * 记录一次接口调用
     * @param name 接口或方法名
     * @param status 1 成功, 0 失败
     */
    void save(String name, String status, String request, String response, String payChannel);
}
