/*
 * Exposes the generic MyBatis-Plus CRUD and batch methods for virtual-order operation records;
 * VirtualOrderServiceImpl calls its saveBatch to store trade and refund entries.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.order.VirtualOrderOperate;
import com.alneza.service.dao.VirtualOrderOperateDao;
import com.alneza.service.service.VirtualOrderOperateService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class VirtualOrderOperateServiceImpl extends ServiceImpl<VirtualOrderOperateDao, VirtualOrderOperate> implements VirtualOrderOperateService {
    @Resource
    private VirtualOrderOperateDao dao;


}
