package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.alipay.AliPayCallback;

/**
 * 支付宝回调记录
 */
public interface AliPayCallbackDao extends BaseMapper<AliPayCallback> {

}
