/*
 * Service contract for order invoice applications, implemented by BcxOrderFapiaoServiceImpl.
 * Buyers create, edit, delete, fetch and page their own applications, merchants and the platform
 * page applications through the same filter request, and a merchant records an issued invoice
 * against an application number.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxOrderFapiao;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxOrderFapiaoQueryRequest;
import com.alneza.common.request.bcx.BcxOrderFapiaoRequest;
import com.alneza.common.request.bcx.BcxWriteFapiaoRequest;
import com.alneza.common.response.bcx.BcxOrderFapiaoResponse;

/**
 * (BcxOrderFapiao)表服务接口
 */
public interface BcxOrderFapiaoService extends IService<BcxOrderFapiao> {

    BcxOrderFapiaoResponse queryById(Integer id);

    PageInfo<BcxOrderFapiaoResponse> queryPagedList(String orderNo, PageParamRequest pageParamRequest);

    /**
     * Limits results to merId; the platform variant below applies the same request filters with no
     * merchant limit.
     */
    PageInfo<BcxOrderFapiaoResponse> queryMerchantFapiaoPagedList(Integer merId, BcxOrderFapiaoQueryRequest request, PageParamRequest pageParamRequest);

    PageInfo<BcxOrderFapiaoResponse> queryPlatformFapiaoPagedList(BcxOrderFapiaoQueryRequest request, PageParamRequest pageParamRequest);

    BcxOrderFapiao create(BcxOrderFapiaoRequest bcxOrderFapiaoRequest);

    Boolean update(BcxOrderFapiaoRequest bcxOrderFapiaoRequest);

    Boolean delete(Integer id);

    /**
     * Marks every application carrying the request's apply number as issued for merchant merId;
     * refusals come as exceptions, not a false result.
     */
    boolean writeFapiao(BcxWriteFapiaoRequest request, Integer merId);

    BcxOrderFapiao getFapiaoByOrderNo(String mainOrderNo);
}
