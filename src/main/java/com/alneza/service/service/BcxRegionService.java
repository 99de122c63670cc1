package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.bcx.BcxRegion;
import com.alneza.common.response.BcxRegionResponse;

import java.util.List;

/**
 * 地区 服务类
 */
public interface BcxRegionService extends IService<BcxRegion> {
    
    /**
     * 根据编码获取地区
     *
     * @param code 编码
     * @return {@link BcxRegion }
     */
    BcxRegion findByCode(String code);
    
    /**
     * 获取所有地区
     *
     * @return {@link List }<{@link BcxRegionResponse }>
     */
    List<BcxRegionResponse> findAllTree();
}
