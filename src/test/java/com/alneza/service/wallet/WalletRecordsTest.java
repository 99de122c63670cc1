/*
 * Checks the record-keeping side of the wallet: account detail rows made by payments and by the
 * sync tasks, cash-out logs, statement reconciliation for two gateways, electronic receipts, and
 * JS pay with refunds. Tests build state through the service, run the scheduled tasks by hand for
 * today's date, then read rows back through DAOs or through exported spreadsheets parsed with POI.
 * Statement files are written as GB18030 text into the stubs' statement folders under a random
 * date, and reconciliation then reads them from there. Both walletService and commonWalletService
 * are run on the same calls and expected to agree.
 */
package com.alneza.service.wallet;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;
import com.alneza.common.dto.Detail;
import com.alneza.common.dto.GoodsDetail;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.dto.HuifuWalletTranslogDto;
import com.alneza.common.dto.JsPayTransferDto;
import com.alneza.common.dto.WxData;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.HuifuWalletReconciliation;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.huifu.HuifuWalletTradeRecon;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.alneza.common.model.huifu.JsPayTrade;
import com.alneza.service.dao.HuifuWalletReconciliationDao;
import com.alneza.service.dao.HuifuWalletTradeReconDao;
import com.alneza.service.dao.JsPayTradeDao;
import com.alneza.service.service.HuifuReconcileService;
import com.alneza.stubs.HuifuStub;
import com.alneza.stubs.MybankStub;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.github.pagehelper.PageInfo;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 8 to 12: trade details, cash-out logs, reconciliation, electronic receipt, JS pay. */
class WalletRecordsTest extends WalletTestSupport {

    @Autowired
    HuifuReconcileService reconcileService;
    @Autowired
    HuifuWalletReconciliationDao reconciliationDao;
    @Autowired
    HuifuWalletTradeReconDao tradeReconDao;
    @Autowired
    JsPayTradeDao jsPayTradeDao;

    /**
     * Used as both start and end date, so queries and tasks cover only the current day.
     */
    static final String TODAY = DateUtil.today();

    /**
     * Parses an export written to the mock response as an .xls workbook so its cells can be
     * checked.
     */
    static HSSFWorkbook workbook(MockHttpServletResponse response) throws Exception {
        return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
    }

    /**
     * Builds a query for one user's details over today only, first page of ten rows. The tests
     * expect at most two rows, so one page holds them all.
     */
    HuifuWalletAccountDetailDto detailQuery(String uniId) {
        HuifuWalletAccountDetailDto dto = new HuifuWalletAccountDetailDto().setPageNumber(1).setPageSize(10).setStartDate(TODAY).setEndDate(TODAY);
        dto.setUniId(uniId);
        return dto;
    }

    @Test
    void tradeDetailsAreSyncedListedAndExported() throws Exception {
        HuifuWalletAccountDto payer = openWallet(uid());
        String merchant = openWallet(uid()).getUniId();
        recharge(payer, "108");
        HuifuWalletTransferDto payDto = transfer(payer.getUniId(), merchant, "20", "0", 1);
        walletService.pay(payDto);
        HuifuWalletTrade pay = trade(payDto.getBusinessPartnerSeq());
        // Right after the payment, one outgoing detail row exists for the payer, before any sync
        // task has run.
        PageInfo<HuifuWalletAccountDetail> page = walletService.thisHuifuWalletAccountTradeDetail(detailQuery(payer.getUniId()));
        assertEquals(1, page.getTotal());
        assertEquals("出账", page.getList().get(0).getDirection());

        // Running the scheduled sync, the date-range task and the balance update leaves two rows
        // for the payer with balances filled in. The payment row shows 100.00 after the recharge
        // less the 20.00 payment, which is 80.00.
        assertEquals("1", walletService.huifuWalletAccountTradeDetailSch());
        walletService.huifuWalletAccountTradeDetailTask(TODAY, TODAY);
        walletService.updateBalance(TODAY, TODAY);
        List<HuifuWalletAccountDetail> details = commonWalletService.thisHuifuWalletAccountTradeDetail(detailQuery(payer.getUniId())).getList();
        assertEquals(2, details.size());
        assertEquals("80.00", details.stream().filter(d -> d.getTradeFlowNo().equals(pay.getHfSeqId())).findFirst().get().getBalance());

        // Deleting the payment's rows and syncing again shows that each task recreates them. The
        // account-specific task restores one row; the scheduled one restores two for the same flow
        // number.
        detailDao.delete(Wrappers.<HuifuWalletAccountDetail>lambdaQuery().eq(HuifuWalletAccountDetail::getTradeFlowNo, pay.getHfSeqId()));
        walletService.tradeDetailTask(payer.getWalletAccountNo(), pay.getHfSeqId(), 1);
        assertEquals(1, details(pay.getHfSeqId()));
        detailDao.delete(Wrappers.<HuifuWalletAccountDetail>lambdaQuery().eq(HuifuWalletAccountDetail::getTradeFlowNo, pay.getHfSeqId()));
        walletService.payTradeDetailTaskSch();
        assertEquals(2, details(pay.getHfSeqId()));

        // Each export writes its row count in the first cell: two rows for the payer and one for
        // the merchant. The merchant's third row carries the payer's account number in its tenth
        // column.
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertEquals("0", walletService.exportHuifuWalletAccountTradeDetail(detailQuery(payer.getUniId()), response));
        assertEquals("总笔数：【2】笔", workbook(response).getSheet("收支明细").getRow(0).getCell(0).getStringCellValue());
        MockHttpServletResponse common = new MockHttpServletResponse();
        commonWalletService.exportHuifuWalletAccountTradeDetail(detailQuery(merchant), common);
        assertEquals("总笔数：【1】笔", workbook(common).getSheet("收支明细").getRow(0).getCell(0).getStringCellValue());
        assertEquals(payer.getWalletAccountNo(), workbook(common).getSheet("收支明细").getRow(2).getCell(9).getStringCellValue());
    }

    @Test
    void cashOutLogsAreSyncedThenUpdatedWhenTheWithdrawalEnds() {
        HuifuWalletAccountDto account = openWallet(uid());
        recharge(account, "108");
        HuifuWalletAccountDto dto = new HuifuWalletAccountDto();
        dto.setUniId(account.getUniId()).setWalletAccountNo(account.getWalletAccountNo()).setContactPhone(account.getContactPhone());
        dto.setIntoAcctDateType("D0").setActiveCode(smsCode(account.getContactPhone())).setAmount(new BigDecimal("30"));
        walletService.huifuWalletAccountExtract(dto);
        // The translog sync copies the D0 withdrawal as one log, still in processing, with a 0.01
        // fee.
        walletService.huifuWalletAccountTranslogTask(TODAY, TODAY);
        HuifuWalletTranslogDto query = new HuifuWalletTranslogDto().setUniId(account.getUniId()).setPageNumber(1).setPageSize(10)
                .setStartDate(TODAY).setEndDate(TODAY);
        List<HuifuWalletTranslog> logs = walletService.thisHuifuWalletTranslog(query).getList();
        assertEquals(1, logs.size());
        assertEquals("处理中", logs.get(0).getTransStat());
        assertEquals("0.01", logs.get(0).getFeeAmt());

        // Completing the withdrawal in the stub and syncing again turns the same log to success
        // instead of adding a second one.
        HttpUtil.get("http://localhost:" + HuifuStub.HTTP_PORT + "/complete/" + logs.get(0).getTransId());
        walletService.huifuWalletAccountTranslogTask(TODAY, TODAY);
        query.setStartDate(TODAY).setEndDate(TODAY);
        logs = commonWalletService.thisHuifuWalletTranslog(query).getList();
        assertEquals(1, logs.size());
        assertEquals("成功", logs.get(0).getTransStat());
    }

    @Test
    void statementsOfBothGatewaysAreReconciledListedExportedAndGiveReceipts() throws Exception {
        HuifuWalletAccountDto payer = openWallet(uid());
        HuifuWalletAccountDto merchant = openWallet(uid());
        recharge(payer, "108");
        HuifuWalletTransferDto payDto = transfer(payer.getUniId(), merchant.getUniId(), "20", "0", 1);
        walletService.pay(payDto);
        HuifuWalletTrade pay = trade(payDto.getBusinessPartnerSeq());
        // A random month from 1 to 12 and day from 1 to 28 in 2031 always forms a valid date. It
        // also keeps this test's statement folder apart from other runs and from the 2032 order
        // test.
        String date = "2031" + String.format("%02d%02d", 1 + (int) (Math.random() * 12), 1 + (int) (Math.random() * 28));
        String serial = "SPLIT" + uid();
        // The split statement line has 18 fields, each written as ="…" so spreadsheet tools keep
        // it as text. Fields 1 and 17 hold the payer's account, 3 the serial, 8 the merchant's
        // account, 9 the amount 12.30, and 6 and 13 times on the chosen date.
        String[] split = new String[18];
        Arrays.fill(split, "");
        split[1] = payer.getWalletAccountNo();
        split[3] = serial;
        split[6] = date + "101010";
        split[8] = merchant.getWalletAccountNo();
        split[9] = "12.30";
        split[10] = "0.00";
        split[11] = "S";
        split[12] = "分账";
        split[13] = date + "101011";
        split[15] = "REQ" + uid();
        split[17] = payer.getWalletAccountNo();
        Files.write(HuifuStub.statementFolder(date).resolve("M_split_" + date + "_" + uid() + ".csv"),
                Arrays.asList("header", "=\"" + String.join("\",=\"", split) + "\""), Charset.forName("GB18030"));
        // The second gateway's statement has two lines. One matches the payment by its sequence
        // ids with 20.00; the other has a serial that matches nothing local.
        String unmatched = "WS" + uid();
        Files.write(MybankStub.statementFolder(date).resolve("ST" + uid() + ".txt"), Arrays.asList("header",
                String.join(",", "1", "2", pay.getHfSeqId(), pay.getReqSeqId(), "BALANCE_PAY", "5", "20.00", "0.00", "8", "S", "t1", "t2"),
                String.join(",", "1", "2", unmatched, "R", "BALANCE_PAY", "5", "1.00", "0.00", "8", "S", "t1", "t2")),
                Charset.forName("GB18030"));

        // Setting the config and replaying the date load the statement lines. The split pass then
        // records the merchant as the income side and the payer as the expense side.
        assertEquals("1", walletService.setReconciliationConfig());
        assertEquals("1", walletService.reconciliationReplay(date));
        reconcileService.reconcileSplitWS(date);
        HuifuWalletReconciliation row = reconciliationDao.selectById(serial);
        assertEquals(merchant.getUniId(), row.getIncomeUniId());
        assertEquals(payer.getUniId(), row.getExpendUniId());
        // The BALANCE_PAY type of the matched line is stored as a readable label, and the
        // unmatched serial is recorded once in the trade recon table.
        assertEquals("余额支付", reconciliationDao.selectById(pay.getHfSeqId()).getBankTradeType());
        assertEquals(1, tradeReconDao.selectCount(Wrappers.<HuifuWalletTradeRecon>lambdaQuery().eq(HuifuWalletTradeRecon::getTradeSerialNo, unmatched)));

        // For the merchant with fund flow type 1 on that date, two rows sum to 20.00 + 12.30 =
        // 32.30. compareTo is used so the decimal scale of the stored sum does not matter.
        HuifuWalletTradeDto query = new HuifuWalletTradeDto().setUniId(merchant.getUniId()).setFundFlowType("1").setPageNumber(1).setPageSize(10)
                .setStartDate(date).setEndDate(date);
        Map<String, Object> sum = walletService.getHuifuWalletReconciliation(query);
        assertEquals(2L, ((Number) sum.get("totalCount")).longValue());
        assertEquals(0, new BigDecimal("32.30").compareTo(new BigDecimal(sum.get("successAmount").toString())));
        assertEquals(2, ((PageInfo<?>) commonWalletService.getHuifuWalletReconciliation(query).get("pageInfo")).getList().size());
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertEquals("0", walletService.exportHuifuWalletReconciliation(query, response));
        assertTrue(workbook(response).getSheet("对账数据").getRow(0).getCell(0).getStringCellValue().startsWith("总笔数：【2】笔"));
        // A new response is passed so the second export is not appended to the first one's bytes.
        commonWalletService.exportHuifuWalletReconciliation(query, response = new MockHttpServletResponse());
        assertEquals("交易成功", workbook(response).getSheet("对账数据").getRow(2).getCell(3).getStringCellValue());
        assertEquals("1", commonWalletService.reconciliationReplay(date));
        assertEquals("1", walletService.createHuifuWalletReconciliation());

        // The receipt for the payment is a URL whose content, fetched from the stub, begins with
        // the receipt title.
        String url = walletService.getHuifuAccountTradeVoucher(new HuifuWalletTradeDto().setUniId(payer.getUniId()).setTradeFlowNo(pay.getHfSeqId()));
        assertTrue(HttpUtil.get(url).startsWith("电子回单"));
    }

    /**
     * Builds a 40-field order statement line in the same quoted form. It puts the retail wallet in
     * field 1, the serial in 5, 20.00 in 9, status S in 12 and the trade type label in 39.
     */
    static String orderLine(String serial) {
        String[] order = new String[40];
        Arrays.fill(order, "");
        order[1] = RETAIL_WALLET;
        order[5] = serial;
        order[9] = "20.00";
        order[12] = "S";
        order[39] = "余额支付";
        return "=\"" + String.join("\",=\"", order) + "\"";
    }

    @Test
    void orderStatementLinesAreReconciledWithOrWithoutALocalTrade() throws Exception {
        HuifuWalletAccountDto payer = openWallet(uid());
        HuifuWalletAccountDto merchant = openWallet(uid());
        recharge(payer, "108");
        HuifuWalletTransferDto payDto = transfer(payer.getUniId(), merchant.getUniId(), "20", "0", 1);
        walletService.pay(payDto);
        String paid = trade(payDto.getBusinessPartnerSeq()).getHfSeqId();
        String date = "2032" + String.format("%02d%02d", 1 + (int) (Math.random() * 12), 1 + (int) (Math.random() * 28));
        String unknown = "ORD" + uid();
        Files.write(HuifuStub.statementFolder(date).resolve("M_order_" + date + "_" + uid() + ".csv"),
                Arrays.asList("header", orderLine(unknown), orderLine(paid)), Charset.forName("GB18030"));

        // Reconciles one line naming the real payment and one naming a serial with no local trade.
        reconcileService.reconcileOrder(date, RETAIL_WALLET);
        // The line naming the real payment gets both sides filled from the local trade.
        assertEquals(merchant.getUniId(), reconciliationDao.selectById(paid).getIncomeUniId());
        assertEquals(payer.getUniId(), reconciliationDao.selectById(paid).getExpendUniId());
        // The unknown serial still gets a row, with no income side, so lines without a local trade
        // are kept.
        assertNull(reconciliationDao.selectById(unknown).getIncomeUniId());
    }

    @Test
    void jsPayIsOrderedRecordedAndRefunded() {
        String merchant = openWallet(uid()).getUniId();
        GoodsDetail goods = new GoodsDetail();
        goods.setGoods_id("G1");
        goods.setGoods_name("商品");
        goods.setPrice("10.00");
        goods.setQuantity("1");
        Detail detail = new Detail();
        detail.setGoods_detail(Collections.singletonList(goods));
        WxData wx = new WxData();
        wx.setSub_appid("wx0001");
        wx.setOpenid("o1");
        wx.setBody("商品");
        wx.setDetail(detail);
        JsPayTransferDto dto = new JsPayTransferDto().setUniId("C" + uid()).setInId(merchant).setBusinessCode("88")
                .setBusinessPartnerSeq("J" + uid()).setAmount("10.00").setPlatAmount("0").setTradeType("03").setGoodsDesc("商品")
                .setSellFeePriority(1).setWxData(wx);
        // Ordering returns pay parameters containing prepay_id=, and the stored trade carries a
        // 0.06 commission on 10.00.
        assertTrue(walletService.huifuJspayTransfer(dto).contains("prepay_id="));
        JsPayTrade paid = jsPayTradeDao.getHfReqIdByReq(dto.getBusinessPartnerSeq());
        assertEquals(new BigDecimal("0.06"), paid.getCommissionAmount());
        HttpUtil.get("http://localhost:" + HuifuStub.HTTP_PORT + "/complete/" + paid.getHfSeqId());
        // Completing the payment in the stub and then adding the account detail twice leaves one
        // row. The merchant holds 10.00 − 0.06 = 9.94, not a double credit.
        walletService.jspayAddAccountDetail(paid);
        walletService.jspayAddAccountDetail(paid);
        assertEquals(1, details(paid.getHfSeqId()));
        assertEquals(new BigDecimal("9.94"), total(merchant));

        JsPayTransferDto refund = new JsPayTransferDto().setOldBusinessPartnerSeq(dto.getBusinessPartnerSeq()).setBusinessCode("88")
                .setBusinessPartnerSeq("R" + uid()).setAmount("4.00").setPlatAmount("0").setSellFeePriority(1).setTradeType("04");
        // Refunding 4.00 records the gateway sequence id under the refund's partner sequence.
        // Afterwards frozen reads 9.94 and the total 9.94 − 4.00 = 5.96, and the refund query
        // finds that sequence id.
        String refundSeqId = walletService.huifuJspayRefund(refund);
        assertEquals(refundSeqId, jsPayTradeDao.getHfReqIdByReq(refund.getBusinessPartnerSeq()).getHfSeqId());
        assertEquals(new BigDecimal("9.94"), frozen(merchant));
        assertEquals(new BigDecimal("5.96"), total(merchant));
        assertTrue(walletService.huifuJspayRefundQuery(new JsPayTransferDto().setOldBusinessPartnerSeq(refund.getBusinessPartnerSeq()))
                .contains(refundSeqId));

        // A further 1.00 refund with no trade type set brings the frozen amount to 0.00.
        walletService.huifuJspayRefund(new JsPayTransferDto().setOldBusinessPartnerSeq(dto.getBusinessPartnerSeq()).setBusinessCode("88")
                .setBusinessPartnerSeq("R" + uid()).setAmount("1.00").setPlatAmount("0").setSellFeePriority(1));
        assertEquals(new BigDecimal("0.00"), frozen(merchant));
        // A type 05 refund with a 0.01 platform amount and fee priority 0 is also accepted and
        // stored under its own partner sequence.
        JsPayTransferDto goodsFee = new JsPayTransferDto().setOldBusinessPartnerSeq(dto.getBusinessPartnerSeq()).setBusinessCode("88")
                .setBusinessPartnerSeq("R" + uid()).setAmount("1.00").setPlatAmount("0.01").setSellFeePriority(0).setTradeType("05");
        String goodsFeeSeqId = walletService.huifuJspayRefund(goodsFee);
        assertEquals(goodsFeeSeqId, jsPayTradeDao.getHfReqIdByReq(goodsFee.getBusinessPartnerSeq()).getHfSeqId());
    }
}
