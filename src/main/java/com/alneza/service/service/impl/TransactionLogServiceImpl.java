/*
 * Stores one log row per payment interface call, holding the name, status, request, response and
 * pay channel passed in and stamped with the current time, through the inherited MyBatis-Plus
 * save.
 */
package com.alneza.service.service.impl;

import com.alneza.common.model.system.TransactionLog;
import com.alneza.service.dao.TransactionLogDao;
import com.alneza.service.service.TransactionLogService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import org.springframework.stereotype.Service;

import java.util.Date;

/**
 * 支付接口调用日志 服务实现类
 */
@Service
public class TransactionLogServiceImpl extends ServiceImpl<TransactionLogDao, TransactionLog> implements TransactionLogService {

    /**
     * Overloads the inherited single-entity save; the five strings are stored as given, nulls
     * included.
     */
    @Override
    public void save(String name, String status, String request, String response, String payChannel) {
        save(new TransactionLog().setName(name).setStatus(status).setRequest(request).setResponse(response)
                .setPayChannel(payChannel).setCreateTime(new Date()));
    }
}
