/*
 * Declares wallet operations shared across payment channels: bank lookup, paged and exported
 * account detail and transaction logs, recharge and withdrawal callbacks, trade lookups, and daily
 * reconciliation with replay and export. HuifuWalletService declares methods with the same names
 * and signatures for most of these. The callbacks and the reconciliation create and replay methods
 * declare no checked exception, while the rest throw CrmebWalletException.
 */
package com.alneza.service.service;

import com.alneza.common.dto.HuifuRequestDataDto;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.dto.HuifuWalletTranslogDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.BankConfig;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.github.pagehelper.PageInfo;

import javax.servlet.http.HttpServletResponse;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 企业钱包通用服务 (各支付渠道共用)
 */
public interface CommonWalletService {

    List<BankConfig> findBank(BankConfig bankConfig) throws CrmebWalletException;

    PageInfo<HuifuWalletAccountDetail> thisHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto huifuWalletAccountDetailDto) throws CrmebWalletException;

    /**
     * The recharge callback receives a parsed DTO, whereas the withdrawal callback below receives
     * the raw message body as a String.
     */
    String huifuWalletRechargeCallback(HuifuRequestDataDto dto);

    String huifuWalletExtractCallback(String messageBody);

    HuifuWalletTrade getWalletTradeInfo(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException;

    /**
     * This re-runs reconciliation for the given trade date, unlike
     * createHuifuWalletReconciliation, which takes no date.
     */
    String reconciliationReplay(String tradeDate);

    String createHuifuWalletReconciliation();

    Map<String, Object> getHuifuWalletReconciliation(HuifuWalletTradeDto huifuWalletTradeDto) throws CrmebWalletException;

    String exportHuifuWalletReconciliation(HuifuWalletTradeDto huifuWalletTradeDto, HttpServletResponse httpServletResponse) throws CrmebWalletException;

    /**
     * Unlike getWalletTradeInfo, this returns a list, so several trades may match one sequence and
     * code.
     */
    List<HuifuWalletTrade> getHuifuWalletTradeBySeqAndCode(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException;

    String exportHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto huifuWalletAccountDetailDto, HttpServletResponse httpServletResponse) throws CrmebWalletException;

    PageInfo<HuifuWalletTranslog> thisHuifuWalletTranslog(HuifuWalletTranslogDto huifuWalletTranslogDto) throws CrmebWalletException;

    /**
     * 冻结金额增减 (amount 为负时减少), 失败返回 false
     */
    boolean modifyBalance(String uniId, BigDecimal amount, String payChannel);
}
