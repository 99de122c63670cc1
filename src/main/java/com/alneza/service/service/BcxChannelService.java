/*
 * Declares the BcxChannel service, inheriting MyBatis-Plus CRUD and adding one paged search.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxChannel;
import com.alneza.common.request.BcxChannelSearchRequest;
import com.alneza.common.request.PageParamRequest;

/**
 * BcxChannelService 接口
 */
public interface BcxChannelService extends IService<BcxChannel> {

    /**
     * Filters come from the search request and paging from PageParamRequest.
     */
    PageInfo<BcxChannel> getPage(BcxChannelSearchRequest request, PageParamRequest pageParamRequest);
}
