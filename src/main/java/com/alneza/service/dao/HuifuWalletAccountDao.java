/*
 * MyBatis mapper for enterprise wallet accounts. Most lookups use uniId plus a pay channel name
 * and return a DTO that carries settlement card data. It also reads the frozen amount and replaces
 * it with a conditional update.
 */
package com.alneza.service.dao;

import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.model.huifu.HuifuWalletAccount;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;
import java.util.List;

/**
 * 企业钱包账户; 查询结果带上结算卡 (业务入驻) 信息
 */
public interface HuifuWalletAccountDao extends BaseMapper<HuifuWalletAccount> {

    /**
     * payChannel is the PaymentChannel constant name, which is the value stored in the pay_channel
     * column.
     */
    HuifuWalletAccountDto getHuifuWalletAccountByUniId(@Param("uniId") String uniId, @Param("payChannel") String payChannel);

    /**
     * Looks up by wallet number alone, with no channel filter.
     */
    HuifuWalletAccountDto getHuifuWalletAccountByWalletNo(@Param("walletAccountNo") String walletAccountNo);

    /** 按结算卡号 */
    HuifuWalletAccountDto getHuifuWalletAccountByAccountNo(@Param("accountNo") String accountNo, @Param("payChannel") String payChannel);

    /**
     * Returns the number of inserted rows.
     */
    int insertHuifuWalletAccount(HuifuWalletAccountDto accountDto);

    /** 按 uniId 和渠道更新企业信息 */
    int updateHuifuWalletAccountAll(HuifuWalletAccountDto accountDto);

    /**
     * Changes only the account status of the row with this id.
     */
    int updateHuifuWalletAcctStat(@Param("id") Integer id, @Param("acctStat") String acctStat);

    /** 时间段内有交易的账户 */
    List<HuifuWalletAccountDto> getLastDayTradeHuifuWalletAccount(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("payChannel") String payChannel);

    /**
     * Returns the frozen amount as text; pass that exact text as oldFrozenAmount to
     * updateSumFrozenAmount. If that update returns 0, the amount changed in between, so read it
     * again and retry.
     */
    String getFrozenAmount(@Param("uniId") String uniId, @Param("payChannel") String payChannel);

    /** 冻结金额仍为 oldFrozenAmount 时改为 newFrozenAmount */
    int updateSumFrozenAmount(@Param("uniId") String uniId, @Param("oldFrozenAmount") String oldFrozenAmount,
                              @Param("newFrozenAmount") BigDecimal newFrozenAmount, @Param("payChannel") String payChannel);
}
