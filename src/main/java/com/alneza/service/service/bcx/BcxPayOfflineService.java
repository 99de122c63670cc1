/*
 * Service contract for offline payment records. Besides the generic IService operations, it
 * returns one entity per order number and a paged response list filtered by a request object.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxPayOffline;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxPayOfflineRequest;
import com.alneza.common.response.bcx.BcxPayOfflineResponse;

/**
 * (BcxPayOffline)表服务接口
 */
public interface BcxPayOfflineService extends IService<BcxPayOffline> {
    public BcxPayOffline queryByOrderNo(String  orderNo);

    public PageInfo<BcxPayOfflineResponse> queryPagedList(BcxPayOfflineRequest bcxPayOfflineRequest, PageParamRequest pageParamRequest);

}
