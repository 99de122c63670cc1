package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.record.UserVisitRecord;

/**
 * 用户访问记录服务
 */
public interface UserVisitRecordService extends IService<UserVisitRecord> {

    /**
     * 某天的浏览量
     */
    Integer getPageviewsByDate(String date);
}
