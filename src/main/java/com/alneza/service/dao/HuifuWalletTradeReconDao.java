package com.alneza.service.dao;

import com.alneza.common.model.huifu.HuifuWalletTradeRecon;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 网商对账: 未匹配到本地交易的对账行
 */
public interface HuifuWalletTradeReconDao extends BaseMapper<HuifuWalletTradeRecon> {
}
