package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.alipay.AliPayCallback;

/**
* AliPayCallbackService 接口
*/
public interface AliPayCallbackService extends IService<AliPayCallback> {
}
