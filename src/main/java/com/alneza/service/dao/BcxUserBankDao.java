package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxUserBank;

/**
 * 用户银行卡
 */
public interface BcxUserBankDao extends BaseMapper<BcxUserBank> {

}
