/*
 * Adds lookup by id, paged listing, and create, update and delete from a BcxFapiaoTitleRequest or
 * an id to the MyBatis-Plus CRUD base. The three changes each report their outcome as a Boolean.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxFapiaoTitle;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxFapiaoTitleRequest;

/**
 * 预设发票抬头表服务
 */
public interface BcxFapiaoTitleService extends IService<BcxFapiaoTitle> {
    /**
     * 根据ID查询
     */
    BcxFapiaoTitle queryById(Integer id);

    /**
     * 列表
     */
    PageInfo<BcxFapiaoTitle> queryPagedList(PageParamRequest pageParamRequest);

    Boolean create(BcxFapiaoTitleRequest request);

    Boolean update(BcxFapiaoTitleRequest request);

    Boolean delete(Integer id);
}
