package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxProductQuota;
import com.alneza.common.request.BcxProductQuotaRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxProductQuotaResponse;

/**
 * 品做佣产品配额服务类
 */
public interface BcxProductQuotaService extends IService<BcxProductQuota> {
    /**
     * 获取详情
     * @param id ID
     */
    BcxProductQuotaResponse queryById(Integer id);

    /**
     * Returns the entity found by product id, while queryById returns a response object. The
     * single return value means one quota per product.
     */
    BcxProductQuota queryByProductId(Integer productId);

    /**
     * 获取列表
     * @param t   模型信息
     * @param pageParamRequest 分页参数
     */
    PageInfo<BcxProductQuotaResponse> getPagedList(BcxProductQuotaRequest t, PageParamRequest pageParamRequest);

    /**
     * 创建
     * @return Boolean
    */
    Boolean create(BcxProductQuotaRequest t);

    /**
     * 更新
     */
   Boolean update(BcxProductQuotaRequest t);

    /**
     * 删除
     * @param id ID
     */
    Boolean delete(Integer id);

}
