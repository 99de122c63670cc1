/*
 * Integration tests of HuifuWalletService's money movement: freezing and thawing, transfers with a
 * platform share, refunds, and the residual records left by failed asynchronous changes. Each test
 * opens fresh wallets through WalletTestSupport, runs one service call at a time and asserts exact
 * amounts afterwards. Thaws and refunds reach their original trade through an Order row whose
 * platOrderNo is the earlier businessPartnerSeq. The platform account is shared across tests, so
 * its frozen amount is checked relative to a value read during the test, never as an absolute.
 */
package com.alneza.service.wallet;

import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.system.TaskResidual;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.factory.PaymentFactory;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.TaskResidualService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 3 to 5: freeze and thaw, transfers, refunds. */
class WalletTransferTest extends WalletTestSupport {

    @Autowired
    OrderService orderService;
    @Autowired
    TaskResidualService taskResidualService;
    @Autowired
    PaymentFactory paymentFactory;

    /**
     * The returned orderNo becomes the businessPartnerSeq of a thaw or refund, and platOrderNo
     * links it back to the trade being reversed.
     */
    String subOrder(String platOrderNo) {
        String orderNo = "O" + uid();
        orderService.save(new Order().setOrderNo(orderNo).setPlatOrderNo(platOrderNo));
        return orderNo;
    }

    @Test
    void freezeAndThawMoveTheFrozenAmountsWithinWhatWasFrozen() {
        String merchant = openWallet(uid()).getUniId();
        String plat = platform(PLATFORM_WALLET).getUniId();
        BigDecimal platFrozen = frozen(plat);
        // A freeze of 100 with a platform share of 10: the merchant's frozen amount becomes 100 −
        // 10 = 90 and the platform's rises by 10.
        HuifuWalletTransferDto freeze = transfer(null, merchant, "100", "10", 1);
        assertNotNull(walletService.freeze(freeze));
        assertEquals(new BigDecimal("90.00"), frozen(merchant));
        assertEquals(platFrozen.add(BigDecimal.TEN), frozen(plat));
        // Locking the same transfer again is asserted to return an empty string.
        assertEquals("", walletService.huifuWalletAccountLock(freeze));

        // Thawing 60 with a share of 6 takes 54 off the merchant (90 − 54 = 36) and 6 off the
        // platform (+10 − 6 = +4). The trade is stored as freezeSeq + "Y" + thawSeq with type
        // "05".
        HuifuWalletTransferDto thaw = transfer(null, merchant, "60", "6", 1).setBusinessPartnerSeq(subOrder(freeze.getBusinessPartnerSeq()));
        walletService.thaw(thaw);
        assertEquals(new BigDecimal("36.00"), frozen(merchant));
        assertEquals(platFrozen.add(new BigDecimal("4")), frozen(plat));
        assertEquals("05", trade(freeze.getBusinessPartnerSeq() + "Y" + thaw.getBusinessPartnerSeq()).getTradeType());
        // 41 − 1 = 40 exceeds the 36 still frozen, so the thaw is rejected and the merchant's
        // frozen amount stays at 36.
        HuifuWalletTransferDto tooMuch = transfer(null, merchant, "41", "1", 1).setBusinessPartnerSeq(subOrder(freeze.getBusinessPartnerSeq()));
        assertThrows(CrmebWalletException.class, () -> walletService.thaw(tooMuch));
        assertEquals(new BigDecimal("36.00"), frozen(merchant));

        // A platform lock of type "04" adds its share of 5 to the platform (+4 + 5 = +9); the
        // matching type "05" call below takes 5 back off (+4).
        HuifuWalletTransferDto platLock = transfer(null, merchant, "50", "5", 1).setTradeType("04");
        walletService.platHuifuWalletAccountLock(platLock);
        assertEquals(platFrozen.add(new BigDecimal("9")), frozen(plat));
        HuifuWalletTransferDto platThaw = transfer(null, merchant, "5", "5", 1).setTradeType("05")
                .setBusinessPartnerSeq(subOrder(platLock.getBusinessPartnerSeq()));
        walletService.platHuifuWalletAccountLock(platThaw);
        assertEquals(platFrozen.add(new BigDecimal("4")), frozen(plat));
    }

    @Test
    void frozenAmountAddsUpUnderConcurrentChangesAndAFailedChangeIsKeptAsResidual() throws Exception {
        String uniId = openWallet(uid()).getUniId();
        // The balance change is applied directly, but the −2.34 runs asynchronously, so the test
        // waits for 12.34 − 2.34 = 10.00.
        commonWalletService.modifyBalance(uniId, new BigDecimal("12.34"), "HUIFU");
        walletService.syncUpdateSumFrozenAmount(uniId, new BigDecimal("-2.34"));
        await(() -> new BigDecimal("10.00").equals(frozen(uniId)));
        // Four concurrent +1 changes must all land (10 + 4 = 14.00); a lost update would leave
        // less.
        CompletableFuture.allOf(IntStream.range(0, 4).mapToObj(i -> CompletableFuture.runAsync(
                () -> commonWalletService.modifyBalance(uniId, BigDecimal.ONE, "HUIFU"))).toArray(CompletableFuture[]::new)).join();
        assertEquals(new BigDecimal("14.00"), frozen(uniId));

        // A uniId with no wallet makes the asynchronous change fail. It must then leave exactly
        // one TaskResidual for modifyBalance, with its parameters joined as "uniId,1,HUIFU".
        String missing = uid();
        walletService.syncUpdateSumFrozenAmount(missing, BigDecimal.ONE);
        await(() -> taskResidualService.lambdaQuery().eq(TaskResidual::getMethodName, "modifyBalance")
                .eq(TaskResidual::getParamValues, missing + ",1,HUIFU").count() == 1);
    }

    @Test
    void transfersPayTheMerchantThenThePlatformShare() throws Exception {
        HuifuWalletAccountDto payer = openWallet(uid());
        String merchant = openWallet(uid()).getUniId();
        String plat = platform(PLATFORM_WALLET).getUniId();
        recharge(payer, "208");

        // Paying 50 with a share of 5 credits the merchant 50 − 5 = 45. The platform share is
        // stored as a second trade, seq + "-P1", whose income account is PLATFORM_WALLET.
        HuifuWalletTransferDto pay = transfer(payer.getUniId(), merchant, "50.00", "5.00", 1);
        assertNotNull(walletService.pay(pay));
        assertEquals(new BigDecimal("150.00"), total(payer.getUniId()));
        assertEquals(new BigDecimal("45.00"), total(merchant));
        assertEquals("1", trade(pay.getBusinessPartnerSeq()).getTradeStatus());
        assertEquals(PLATFORM_WALLET, trade(pay.getBusinessPartnerSeq() + "-P1").getIncomeAccountNo());
        assertEquals(2, details(trade(pay.getBusinessPartnerSeq()).getHfSeqId()));
        // The first repeat is refused by the Redis key held under the businessPartnerSeq. Once
        // that key is deleted, the repeat is refused because the trade is already complete, so
        // both guards are exercised.
        assertEquals("交易已提交，请勿重复操作", assertThrows(CrmebWalletException.class, () -> walletService.pay(pay)).getMessage());
        redisUtil.delete(pay.getBusinessPartnerSeq());
        assertEquals("交易已完成，请勿重复操作", assertThrows(CrmebWalletException.class, () -> walletService.pay(pay)).getMessage());

        BigDecimal platFrozen = frozen(plat);
        // A transfer of type "04" freezes its net amount on the merchant (30 − 3 = 27) and its
        // share on the platform (+3).
        walletService.huifuWalletAccountTransfer(transfer(payer.getUniId(), merchant, "30", "3", 1).setTradeType("04"));
        assertEquals(new BigDecimal("27.00"), frozen(merchant));
        assertEquals(platFrozen.add(new BigDecimal("3")), frozen(plat));
        // payAndThaw of 20 with no share: the payer goes from 150 − 30 − 20 to 100, and the
        // merchant's total is 45 + 27 + 20 = 92.
        walletService.payAndThaw(transfer(payer.getUniId(), merchant, "20", "0", 1));
        assertEquals(new BigDecimal("100.00"), total(payer.getUniId()));
        assertEquals(new BigDecimal("92.00"), total(merchant));
        // The receiving uniId has no wallet, so the transfer is refused with the merchant-data
        // error and the payer's total stays at 100.
        HuifuWalletTransferDto toNoWallet = transfer(payer.getUniId(), uid(), "10", "1", 0);
        assertEquals("商户数据异常，请联系管理员", assertThrows(CrmebWalletException.class,
                () -> walletService.huifuWalletAccountTransfer(toNoWallet)).getMessage());
        assertEquals(new BigDecimal("100.00"), total(payer.getUniId()));

        // An offline platform transfer has no payer. It records the share as a "-P1" trade of type
        // "04" and lowers the merchant's total by the share, from 92 to 90.
        HuifuWalletTransferDto offline = transfer(null, merchant, "10", "2", 1);
        walletService.offlinePayPlatTransfer(offline);
        assertEquals("04", trade(offline.getBusinessPartnerSeq() + "-P1").getTradeType());
        assertEquals(new BigDecimal("90.00"), total(merchant));

        // The retail wallet is funded first, then the retail transfer is routed through the
        // channel named by the pay_channel setting; the merchant gets 90 + 12.5 = 102.50.
        recharge(platform(RETAIL_WALLET), "58");
        HuifuWalletTransferDto retail = transfer(null, merchant, "12.5", "0", 1).setTradeType("03");
        assertNotNull(paymentFactory.getPaymentChannel(PaymentChannel.getByName(systemConfigService.getValueByKey("pay_channel")).getService())
                .platAccountRetailTransfer(retail));
        assertEquals(new BigDecimal("102.50"), total(merchant));

        // The merchant cannot cover 1000. The asynchronous transfer must leave one transferToPlat
        // residual whose parameters contain this sequence.
        HuifuWalletTransferDto unpaid = transfer(merchant, plat, "1000", "0", 1);
        walletService.syncTransferToPlat(unpaid);
        await(() -> taskResidualService.lambdaQuery().eq(TaskResidual::getMethodName, "transferToPlat")
                .like(TaskResidual::getParamValues, unpaid.getBusinessPartnerSeq()).count() == 1);
    }

    @Test
    void refundsPayBackWithinTheFrozenAmountWithThePlatformShare() {
        HuifuWalletAccountDto payer = openWallet(uid());
        String merchant = openWallet(uid()).getUniId();
        String plat = platform(PLATFORM_WALLET).getUniId();
        recharge(payer, "108");
        // A type "04" payment of 100 with a share of 10 leaves 90 frozen on the merchant and adds
        // 10 to the platform.
        HuifuWalletTransferDto pay = transfer(payer.getUniId(), merchant, "100", "10", 1).setTradeType("04");
        walletService.huifuWalletAccountTransfer(pay);
        BigDecimal platFrozen = frozen(plat);

        String order = subOrder(pay.getBusinessPartnerSeq());
        // Refunding 40 with a share of 4 gives the payer 40 back. It takes 36 from the merchant
        // (90 − 36 = 54) and 4 from the platform, and records the share's refund as paySeq +
        // "-P1T" + orderNo.
        HuifuWalletTransferDto refund = transfer(payer.getUniId(), merchant, "40", "4", 1).setTradeType("05").setBusinessPartnerSeq(order);
        assertNotNull(walletService.huifuWalletAccountRefund(refund));
        assertEquals(new BigDecimal("40.00"), total(payer.getUniId()));
        assertEquals(new BigDecimal("54.00"), frozen(merchant));
        assertEquals(platFrozen.subtract(new BigDecimal("4")), frozen(plat));
        assertEquals("1", trade(pay.getBusinessPartnerSeq() + "-P1T" + order).getTradeStatus());
        // Refused: the refund has type "03" and a fresh sequence that no Order links to a trade.
        assertThrows(CrmebWalletException.class, () -> walletService.huifuWalletAccountRefund(
                transfer(payer.getUniId(), merchant, "1", "0", 1).setTradeType("03")));
        // The receiving uniId has no wallet, so this refund is refused and the payer's total stays
        // at 40.
        HuifuWalletTransferDto withheld = transfer(payer.getUniId(), uid(), "5", "1", 0).setTradeType("05")
                .setBusinessPartnerSeq(subOrder(pay.getBusinessPartnerSeq()));
        assertThrows(CrmebWalletException.class, () -> walletService.huifuWalletAccountRefund(withheld));
        assertEquals(new BigDecimal("40.00"), total(payer.getUniId()));
    }

    @Test
    void transfersAndRefundsWithoutATradeTypeTakeTheirDefault() {
        HuifuWalletAccountDto payer = openWallet(uid());
        String merchant = openWallet(uid()).getUniId();
        String plat = platform(PLATFORM_WALLET).getUniId();
        recharge(payer, "108");
        BigDecimal platFrozen = frozen(plat);
        // With no trade type the transfer is stored as "04" and freezes 30 − 3 = 27 on the
        // merchant.
        HuifuWalletTransferDto pay = transfer(payer.getUniId(), merchant, "30", "3", 1);
        walletService.huifuWalletAccountTransfer(pay);
        assertEquals("04", trade(pay.getBusinessPartnerSeq()).getTradeType());
        assertEquals(new BigDecimal("27.00"), frozen(merchant));
        // 10 more with no share raises the merchant's frozen amount to 27 + 10 = 37.
        assertTrue(walletService.transferToPlat(transfer(payer.getUniId(), merchant, "10", "0", 1)));
        assertEquals(new BigDecimal("37.00"), frozen(merchant));

        // Returning the 3 under paySeq + "-PT" takes the platform's frozen amount back to the
        // value read before the payment.
        assertTrue(walletService.refundToPlat(transfer(plat, merchant, "3", "0", 1).setBusinessPartnerSeq(pay.getBusinessPartnerSeq() + "-PT")));
        assertEquals(platFrozen, frozen(plat));
        recharge(platform(RETAIL_WALLET), "18");
        // With no trade type the retail transfer is stored as "05" and lowers the merchant's
        // frozen amount by 7, from 37 to 30.
        HuifuWalletTransferDto retail = transfer(null, merchant, "7", "0", 1);
        walletService.platAccountRetailTransfer(retail);
        assertEquals("05", trade(retail.getBusinessPartnerSeq()).getTradeType());
        assertEquals(new BigDecimal("30.00"), frozen(merchant));
    }

    @Test
    void anOfflinePlatformRefundPaysBackWhatTheOfflineTransferFroze() {
        HuifuWalletAccountDto merchant = openWallet(uid());
        String plat = platform(PLATFORM_WALLET).getUniId();
        recharge(merchant, "18");
        // The offline transfer of 10 with a share of 1 leaves the merchant a total of 9.00.
        HuifuWalletTransferDto offline = transfer(null, merchant.getUniId(), "10", "1", 1);
        walletService.offlinePayPlatTransfer(offline);
        assertEquals(new BigDecimal("9.00"), total(merchant.getUniId()));
        BigDecimal platFrozen = frozen(plat);

        String seq = offline.getBusinessPartnerSeq();
        // Refunding under the offline sequence gives the merchant back the share (9 → 10) and
        // takes 1 off the platform's frozen amount. The trade is stored as seq + "-P1T" + seq +
        // "-PT" with type "05".
        walletService.offlinePayPlatRefund(transfer(null, merchant.getUniId(), "10", "1", 1).setBusinessPartnerSeq(seq));
        assertEquals(new BigDecimal("10.00"), total(merchant.getUniId()));
        assertEquals(platFrozen.subtract(BigDecimal.ONE), frozen(plat));
        assertEquals("05", trade(seq + "-P1T" + seq + "-PT").getTradeType());
    }
}
