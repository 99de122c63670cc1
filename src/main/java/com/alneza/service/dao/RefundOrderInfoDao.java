package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.order.RefundOrderInfo;

/**
 * 退款单明细
 */
public interface RefundOrderInfoDao extends BaseMapper<RefundOrderInfo> {

}
