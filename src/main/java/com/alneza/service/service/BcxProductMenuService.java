/*
 * Declares the BcxProductMenu service. It combines MyBatis-Plus CRUD with a single-record lookup,
 * a paged query, create, update and delete, plus parent-id based child listing and tree retrieval.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxProductMenu;
import com.alneza.common.request.BcxProductMenuRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxProductMenuResponse;

import java.util.List;

/**
 * Create and update take a BcxProductMenuRequest, while the paged query filters by a
 * BcxProductMenu entity.
 */
public interface BcxProductMenuService extends IService<BcxProductMenu> {
    /**
     * 获取详情
     * @param id ID
     */
    BcxProductMenu queryById(Integer id);

    /**
     * 分页列表
     * @param t   模型信息
     * @param pageParamRequest 分页参数
     */
    PageInfo<BcxProductMenu> queryPagedList(BcxProductMenu t, PageParamRequest pageParamRequest);

    /**
     * 创建
     * @return Boolean
    */
    Boolean create(BcxProductMenuRequest t);

    /**
     * 更新
     */
   Boolean update(BcxProductMenuRequest t);

    /**
     * 删除
     * @param id ID
     */
    Boolean delete(Integer id);

    /**
     * Lists menus under parent id pid, narrowed by a status value.
     */
    List<BcxProductMenu> findAllChildListByPid(Integer pid, Integer status);

    /**
     * Returns the menus under pid as a BcxProductMenuResponse tree rather than a flat list.
     */
    List<BcxProductMenuResponse> getCacheTree(Integer pid);
}
