package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.alipay.AliPayInfo;

/**
 * 支付宝支付记录
 */
public interface AliPayInfoDao extends BaseMapper<AliPayInfo> {

}
