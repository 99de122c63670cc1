package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.order.RefundOrder;

/**
 * 退款单
 */
public interface RefundOrderDao extends BaseMapper<RefundOrder> {

}
