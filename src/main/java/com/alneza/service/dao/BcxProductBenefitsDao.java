package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxProductBenefits;
import com.alneza.common.response.UserProductBenefitsResponse;

import java.util.List;
import java.util.Map;

/**
 * 分销商品权益
 */
public interface BcxProductBenefitsDao extends BaseMapper<BcxProductBenefits> {

    /**
     * 分销商的有效分销商品 (可选 companyId, productName)
     */
    List<UserProductBenefitsResponse> selectByFxs(Map<String, Object> map);
}
