/*
 * Declares every enterprise wallet operation for a payment channel: two-step account opening,
 * status and balance queries, account detail and log sync, recharge and withdrawal with callbacks,
 * freeze, thaw and transfers, refunds, vouchers, reconciliation, and JS-payment transfer and
 * refund. Implementations are Spring beans that PaymentFactory returns by bean name, so the bean
 * name selects the channel. Most methods throw CrmebWalletException. The sync, callback and most
 * task methods declare none.
 */
package com.alneza.service.service;

import com.alneza.common.dto.HuifuRequestDataDto;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletBusiDto;
import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.dto.HuifuWalletTranslogDto;
import com.alneza.common.dto.JsPayTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletAccount;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.HuifuWalletProcess;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.alneza.common.model.huifu.JsPayTrade;
import com.github.pagehelper.PageInfo;

import javax.servlet.http.HttpServletResponse;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 企业钱包 (汇付) 服务类; 支付渠道的钱包服务由 PaymentFactory 按 bean 名取得
 */
public interface HuifuWalletService {

    void syncTransferToPlat(HuifuWalletTransferDto huifuWalletTransferDto);

    /**
     * This takes the wallet by uniId alone, not by a HuifuWalletAccount.
     */
    void syncUpdateSumFrozenAmount(String uniId, BigDecimal amount);

    Map<String, String> getHuifuWalletServiceOpenInfo(HuifuWallet huifuWallet);

    HuifuWalletProcess getHuifuWalletCurrentProcess(HuifuWalletProcess huifuWalletProcess);

    /**
     * Opening takes two calls: this one takes the account DTO, and saveAccountInfoStepTwo takes
     * the business DTO. OpenProcess lists the matching steps as enterprise opening (1) and
     * business settlement (2).
     */
    String saveAccountInfo(HuifuWalletAccountDto accountDto) throws CrmebWalletException;

    String saveAccountInfoStepTwo(HuifuWalletBusiDto act) throws CrmebWalletException;

    String getActiveUrl(HuifuWalletAccount ha) throws CrmebWalletException;

    String getACXLoginUrl(HuifuWalletAccount ha) throws CrmebWalletException;

    HuifuWalletAccountDto getHuifuWalletAccountStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    HuifuWalletAccountDto huifuWalletAccountUpdateStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    HuifuWalletAccountDto huifuWalletAccountActiveStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    Object getHuifuWalletAccountDetail(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    HuifuWalletAccountDto getHuifuWalletAccount(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    void getHuifuWalletAccountArrangementStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    String checkArrangementAudit(HuifuWalletAccountDto huifuWalletAccount) throws CrmebWalletException;

    /**
     * This reads a balance for the wallet keyed only by uniId and returns it as a BigDecimal.
     */
    BigDecimal getHuifuWallectBalanceByUniId(String uniId) throws CrmebWalletException;

    /**
     * Both this and getAccountBlanance return a String map, so amounts arrive as text and must be
     * parsed by the caller.
     */
    Map<String, String> getHuifuWalletAccountAmount(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    Map<String, String> getAccountBlanance(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException;

    PageInfo<HuifuWalletAccountDetail> thisHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto dto) throws CrmebWalletException;

    String exportHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto dto, HttpServletResponse response) throws CrmebWalletException;

    /**
     * The Sch variant takes no arguments, while the Task variant takes an explicit start and end
     * date, so a chosen range can be run again.
     */
    String huifuWalletAccountTradeDetailSch();

    String huifuWalletAccountTradeDetailTask(String startDate, String endDate);

    void updateBalance(String startDate, String endDate);

    void payTradeDetailTaskSch();

    /**
     * This works on a single trade named by its wallet, account number, sequence id and trade
     * date.
     */
    void getPayTradeDetailTask(String uniId, String accountNo, String hfSeqId, String tradeDate);

    void tradeDetailTask(String accountNo, String hfSeqId, int ordType) throws CrmebWalletException;

    String getWalletRechargeToken(HuifuWalletAccountDto huifuWalletAccountDto) throws CrmebWalletException;

    /**
     * The recharge callback takes a parsed HuifuRequestDataDto.
     */
    String huifuWalletRechargeCallback(HuifuRequestDataDto dto);

    /**
     * The withdrawal callback takes the raw message body instead.
     */
    String huifuWalletExtractCallback(String messageBody);

    HuifuWalletTrade getWalletTradeInfo(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException;

    List<HuifuWalletTrade> getHuifuWalletTradeBySeqAndCode(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException;

    /**
     * Withdrawal is a pair of calls, an extract request and a separate confirm, both taking the
     * same DTO type.
     */
    String huifuWalletAccountExtract(HuifuWalletAccountDto huifuWalletAccountDto) throws CrmebWalletException;

    String huifuWalletAccountExtractConfirm(HuifuWalletAccountDto huifuWalletAccountDto) throws CrmebWalletException;

    Map<String, Object> executeReconcile(String tradeDate) throws CrmebWalletException;

    /**
     * freeze and thaw take the same transfer DTO type, so one DTO shape describes both directions.
     */
    String freeze(HuifuWalletTransferDto walletTransferDto) throws CrmebWalletException;

    String thaw(HuifuWalletTransferDto walletTransferDto) throws CrmebWalletException;

    String huifuWalletAccountLock(HuifuWalletTransferDto dto) throws CrmebWalletException;

    String platHuifuWalletAccountLock(HuifuWalletTransferDto dto) throws CrmebWalletException;

    /**
     * The amount and trade type arrive as Strings, while the result is a BigDecimal.
     */
    BigDecimal extractedLock(String uniId, String tradeType, String amount) throws CrmebWalletException;

    String payAndThaw(HuifuWalletTransferDto dto) throws CrmebWalletException;

    String pay(HuifuWalletTransferDto dto) throws CrmebWalletException;

    void offlinePayPlatTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException;

    String huifuWalletAccountTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException;

    /**
     * Refunds have two families, refundApply with refundQuery and the huifuWalletAccount-prefixed
     * pair. In the prefixed family the query returns a map rather than a String.
     */
    String refundQuery(HuifuWalletAccountDto dto) throws CrmebWalletException;

    String batchQuery(HuifuWalletAccountDto dto) throws CrmebWalletException;

    String refundApply(HuifuWalletAccountDto dto) throws CrmebWalletException;

    String huifuWalletAccountRefundApply(HuifuWalletAccountDto dto) throws CrmebWalletException;

    Map<String, Object> huifuWalletAccountRefundQuery(HuifuWalletAccountDto dto) throws CrmebWalletException;

    /**
     * This returns a boxed Boolean, as refundToPlat does, so a caller that unboxes it must handle
     * null.
     */
    Boolean transferToPlat(HuifuWalletTransferDto dto) throws CrmebWalletException;

    void offlinePayPlatRefund(HuifuWalletTransferDto dto) throws CrmebWalletException;

    String huifuWalletAccountRefund(HuifuWalletTransferDto dto) throws CrmebWalletException;

    Boolean refundToPlat(HuifuWalletTransferDto dto) throws CrmebWalletException;

    String platAccountRetailTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException;

    String getHuifuAccountTradeVoucher(HuifuWalletTradeDto dto) throws CrmebWalletException;

    String getBatchTradeVoucher(HuifuWalletTradeDto dto) throws CrmebWalletException;

    String taskTradeVoucher(String tradeDate);

    String setReconciliationConfig() throws CrmebWalletException;

    String reconciliationReplay(String tradeDate);

    String createHuifuWalletReconciliation();

    Map<String, Object> getHuifuWalletReconciliation(HuifuWalletTradeDto dto) throws CrmebWalletException;

    String exportHuifuWalletReconciliation(HuifuWalletTradeDto huifuWalletTradeDto, HttpServletResponse response) throws CrmebWalletException;

    String huifuWalletAccountTranslogTask(String startDate, String endDate);

    /**
     * The fee file takes two calls: apply with a statement type and date range, then query with
     * the same stmtType plus outRequestNo and backOrderNo.
     */
    String huifuWalletAccountFeeFileApply(String stmtType, String startDate, String endDate) throws CrmebWalletException;

    Map<String, Object> huifuWalletAccountFeeFileQuery(String stmtType, String outRequestNo, String backOrderNo) throws CrmebWalletException;

    PageInfo<HuifuWalletTranslog> thisHuifuWalletTranslog(HuifuWalletTranslogDto huifuWalletTransRogDto) throws CrmebWalletException;

    /**
     * The JS-payment transfer, refund and refund query all take JsPayTransferDto, while
     * jspayAddAccountDetail takes the stored JsPayTrade record.
     */
    String huifuJspayTransfer(JsPayTransferDto dto) throws CrmebWalletException;

    void jspayAddAccountDetail(JsPayTrade jsPayTrade) throws CrmebWalletException;

    String huifuJspayRefund(JsPayTransferDto dto) throws CrmebWalletException;

    String huifuJspayRefundQuery(JsPayTransferDto dto) throws CrmebWalletException;

    /**
     * This has the same parameters as extractedLock but returns nothing.
     */
    void testLock(String uniId, String tradeType, String amount);
}
