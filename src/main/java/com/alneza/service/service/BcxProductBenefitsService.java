/*
 * Declares the BcxProductBenefits service on top of the MyBatis-Plus IService. It adds lookups by
 * product or company, a paged user-facing view and a config save.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxProductBenefits;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.UserProductBenefitsRequest;
import com.alneza.common.request.UserProductBenefitsSaveRequest;
import com.alneza.common.response.UserProductBenefitsResponse;

import java.util.List;

/**
 * 品做佣产品权益服务类
 */
public interface BcxProductBenefitsService extends IService<BcxProductBenefits> {
    
    /**
     * Returns the benefit rows for one product id as a list, not a single record.
     */
    List<BcxProductBenefits> findListByProductId(Integer productId);

    /**
     * Company id is a String here, unlike the Integer product id.
     */
    List<BcxProductBenefits> findListByCompanyId(String companyId);

    /**
     * The paged view yields UserProductBenefitsResponse objects rather than raw entities.
     */
    PageInfo<UserProductBenefitsResponse> getPage(UserProductBenefitsRequest request, PageParamRequest pageParamRequest);

    /**
     * 保存权益配置
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean saveConfig(UserProductBenefitsSaveRequest request);
}
