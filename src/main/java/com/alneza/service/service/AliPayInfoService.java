package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.alipay.AliPayInfo;

/**
* AliPayInfoService 接口
*/
public interface AliPayInfoService extends IService<AliPayInfo> {

    /**
     * 根据商户订单号查询 AliPayInfo
     */
    AliPayInfo getByOutTradeNo(String outTradeNo);

}
