/*
 * Declares the service contract for BcxBrokerageConfig records on top of the MyBatis-Plus
 * IService, so generic CRUD is inherited alongside loading, listing, saving and per-product
 * configuration. Product listing is paged through PageHelper's PageInfo, with search criteria and
 * page parameters passed separately.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxBrokerageConfig;
import com.alneza.common.request.BcxBrokerageConfigRequest;
import com.alneza.common.request.BcxBrokerageConfigSearchRequest;
import com.alneza.common.request.BcxBrokerageLoadSearchRequest;
import com.alneza.common.request.BcxSetProductBrokerageRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.ProductSearchRequest;
import com.alneza.common.response.BcxBrokerageConfigResponse;
import com.alneza.common.response.BcxBrokerageLoadResponse;
import com.alneza.common.response.PlatformProductListResponse;

import java.util.List;

/**
 * 品做佣配置服务类
 */
public interface BcxBrokerageConfigService extends IService<BcxBrokerageConfig> {
    
    /**
     * Takes a load search request and returns a single aggregated BcxBrokerageLoadResponse rather
     * than a list.
     */
    BcxBrokerageLoadResponse load(BcxBrokerageLoadSearchRequest request);

    /**
     * Returns the matching configurations as a plain list, with no paging.
     */
    List<BcxBrokerageConfigResponse> getList(BcxBrokerageConfigSearchRequest request);

    /**
     * 保存品做佣配置
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean saveBcxBrokerageConfig(BcxBrokerageConfigRequest request);

    /**
     * 设置产品配置
     *
     * @param request 请求
     * @return {@link boolean }
     */
    boolean setProductBrokerage(BcxSetProductBrokerageRequest request);

    /**
     * Search filters come from ProductSearchRequest, while page number and size come from
     * PageParamRequest.
     */
    PageInfo<PlatformProductListResponse> getProductList(ProductSearchRequest request, PageParamRequest pageRequest);
}
