/*
 * Counts the visit records stored for one date, which gives that day's pageview figure; all other
 * persistence comes from the inherited MyBatis-Plus service methods.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.record.UserVisitRecord;
import com.alneza.service.dao.UserVisitRecordDao;
import com.alneza.service.service.UserVisitRecordService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 用户访问记录服务实现
 */
@Service
public class UserVisitRecordServiceImpl extends ServiceImpl<UserVisitRecordDao, UserVisitRecord> implements UserVisitRecordService {

    @Resource
    private UserVisitRecordDao dao;

    @Override
    public Integer getPageviewsByDate(String date) {
        QueryWrapper<UserVisitRecord> wrapper = new QueryWrapper<>();
        // This is an exact string match on the date column, so the argument must use the same
        // format as the stored values.
        wrapper.eq("date", date);
        return dao.selectCount(wrapper);
    }
}
