/*
 * Spring-managed service for AliPayCallback rows that inherits all of its CRUD and query methods
 * from MyBatis-Plus ServiceImpl over AliPayCallbackDao, defining no logic of its own.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.alipay.AliPayCallback;
import com.alneza.service.dao.AliPayCallbackDao;
import com.alneza.service.service.AliPayCallbackService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class AliPayCallbackServiceImpl extends ServiceImpl<AliPayCallbackDao, AliPayCallback> implements AliPayCallbackService {
    @Resource
    private AliPayCallbackDao dao;

}
