package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.record.BrowseRecord;
import com.alneza.common.request.PageParamRequest;

import java.util.List;

/**
* BrowseRecordService 接口
*/
public interface BrowseRecordService extends IService<BrowseRecord> {

    /**
     * 根据用户ID产品ID查询
     */
    BrowseRecord getByUidAndProId(Integer uid, Integer productId);

    /**
     * 根据用户ID查询用户浏览的产品总数
     */
    Integer getCountByUid(Integer uid);

    /**
     * 根据用户Id查询所有
     */
    List<BrowseRecord> findAllByUid(Integer uid);

    /**
     * 更新记录
     */
    Boolean myUpdate(BrowseRecord browseRecord);

    /**
     * 根据用户ID查询所有记录-分页
     */
    PageInfo<BrowseRecord> findPageByUserId(Integer uid, PageParamRequest pageParamRequest);
}
