package com.alneza.service.dao;

import com.alneza.common.model.huifu.BankConfig;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

/**
 * 银行及支行
 */
public interface BankConfigDao extends BaseMapper<BankConfig> {

    /** 总行列表 */
    List<BankConfig> findBankHead();

    /** 按银行号、联行号, 及银行名称、支行名称关键字 */
    List<BankConfig> findBank(BankConfig bankConfig);
}
