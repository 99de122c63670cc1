/*
 * MyBatis mapper for wallet settlement card records, without BaseMapper CRUD; rows are found by
 * account id or wallet number.
 */
package com.alneza.service.dao;

import com.alneza.common.dto.HuifuWalletBusiDto;

/**
 * 企业钱包业务入驻 (结算卡)
 */
public interface HuifuWalletBusiDao {

    /**
     * Returns the card record of one wallet account.
     */
    HuifuWalletBusiDto getHuifuWalletBusiByAccountId(Integer accountId);

    HuifuWalletBusiDto getHuifuWalletBusiByWalletNo(String walletAccountNo);

    int insertHuifuWalletBusi(HuifuWalletBusiDto busiDto);

    /** 按 id 更新 */
    int updateHuifuWalletBusiAll(HuifuWalletBusiDto busiDto);
}
