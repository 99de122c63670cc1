package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.order.VirtualOrderOperate;

/**
 * 虚拟订单操作记录服务
 */
public interface VirtualOrderOperateService extends IService<VirtualOrderOperate> {
}
