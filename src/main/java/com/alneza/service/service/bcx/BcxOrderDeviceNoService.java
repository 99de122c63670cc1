/*
 * Service contract for order device-number records. It inherits the generic MyBatis-Plus IService
 * operations and adds two reads: one record by id returned as a response object, and a paged list
 * filtered by a request object.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxOrderDeviceNo;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxOrderDeviceNoRequest;
import com.alneza.common.response.bcx.BcxOrderDeviceNoResponse;

/**
 * (BcxOrderDeviceNo)表服务接口
 */
public interface BcxOrderDeviceNoService extends IService<BcxOrderDeviceNo> {

    BcxOrderDeviceNoResponse queryById(Integer id);

    PageInfo<BcxOrderDeviceNoResponse> queryPagedList(BcxOrderDeviceNoRequest bcxOrderDeviceNoRequest, PageParamRequest pageParamRequest);
}
