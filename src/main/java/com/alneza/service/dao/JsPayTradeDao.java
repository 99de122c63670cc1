package com.alneza.service.dao;

import com.alneza.common.model.huifu.JsPayTrade;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * C端JS支付交易记录
 */
public interface JsPayTradeDao extends BaseMapper<JsPayTrade> {

    /** 按业务流水号 */
    JsPayTrade getHfReqIdByReq(String businessPartnerSeq);
}
