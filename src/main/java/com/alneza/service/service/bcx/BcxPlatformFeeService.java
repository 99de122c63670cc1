/*
 * Declares the service for platform fee records. On top of the generic service operations, it adds
 * lookup by id, lookup by order or refund number together with a business type, and a paged list
 * query.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxPlatformFee;
import com.alneza.common.request.PageParamRequest;

public interface BcxPlatformFeeService extends IService<BcxPlatformFee> {

	BcxPlatformFee queryById(Integer id);

	/**
	 * 根据单号查询
	 * @param orderNo 订单、退单号
	 * @param bizType 业务类型
	 */
	BcxPlatformFee queryByOrderNo(String orderNo, Integer bizType);

	PageInfo<BcxPlatformFee> queryPagedList(BcxPlatformFee request, PageParamRequest pageParamRequest);

}
