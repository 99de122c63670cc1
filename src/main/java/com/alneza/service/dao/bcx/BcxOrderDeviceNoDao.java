package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxOrderDeviceNo;

/**
 * 订单关联的设备号订单关联
 */
public interface BcxOrderDeviceNoDao extends BaseMapper<BcxOrderDeviceNo> {



}
