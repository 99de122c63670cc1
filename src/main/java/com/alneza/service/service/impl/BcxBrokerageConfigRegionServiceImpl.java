/*
 * Spring service for region-based brokerage configuration rows; it defines no methods and gets all
 * persistence operations from MyBatis-Plus ServiceImpl, which runs them through
 * BcxBrokerageConfigRegionDao.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.bcx.BcxBrokerageConfigRegion;
import com.alneza.service.dao.BcxBrokerageConfigRegionDao;
import com.alneza.service.service.BcxBrokerageConfigRegionService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 分销收入分成配置 - 按地区 服务实现类
 * </p>
 *
 */
@Service
public class BcxBrokerageConfigRegionServiceImpl extends ServiceImpl<BcxBrokerageConfigRegionDao, BcxBrokerageConfigRegion> implements BcxBrokerageConfigRegionService {

    @Resource
    private BcxBrokerageConfigRegionDao dao;
}
