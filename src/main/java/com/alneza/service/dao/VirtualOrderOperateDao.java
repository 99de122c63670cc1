package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.order.VirtualOrderOperate;

/**
 * 虚拟订单操作记录
 */
public interface VirtualOrderOperateDao extends BaseMapper<VirtualOrderOperate> {

}
