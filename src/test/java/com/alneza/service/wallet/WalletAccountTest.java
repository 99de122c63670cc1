/*
 * Drives the wallet service through account opening, the stored account and its balance, using
 * helpers inherited from WalletTestSupport. Each test works on its own uid() value. Within a test,
 * the calls must follow the opening order: first the enterprise step with an SMS code, then the
 * card step, before any balance or lock check. Results are checked both from the service's return
 * values and from the stored account row read back through accountDao.
 */
package com.alneza.service.wallet;

import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletAccount;
import com.alneza.common.model.huifu.HuifuWalletProcess;
import com.alneza.service.huifu.constants.OpenProcess;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Jobs 1 and 2: account opening, account and balance. */
class WalletAccountTest extends WalletTestSupport {

    /**
     * Before anything is saved, the open info reports not authorised and not complete, and the
     * process sits on the QYKH step. Saving the enterprise data moves it to YWRZ. A second save
     * for the same uniId updates that row and returns the same id, and the card step finishes
     * opening.
     */
    @Test
    void openingRunsThroughBothStepsAndModifiesOnASecondCall() {
        String uniId = uid();
        Map<String, String> info = walletService.getHuifuWalletServiceOpenInfo(new HuifuWallet().setUniId(uniId));
        assertEquals("0", info.get("isAuthorize"));
        assertEquals("1-3个工作日", info.get("openRegTime"));
        HuifuWalletProcess first = walletService.getHuifuWalletCurrentProcess(new HuifuWalletProcess().setUniId(uniId));
        assertEquals(OpenProcess.QYKH.getSort(), first.getStep());
        assertEquals("0", walletService.getHuifuWalletServiceOpenInfo(new HuifuWallet().setUniId(uniId)).get("isCompleteOpen"));

        HuifuWalletAccountDto dto = enterprise(uniId, "13700000001", "甲公司");
        dto.setActiveCode(smsCode("13700000001"));
        String id = walletService.saveAccountInfo(dto);
        HuifuWalletAccountDto account = accountDao.getHuifuWalletAccountByUniId(uniId, "HUIFU");
        // The returned id is the stored row's primary key as a string, so the two compare
        // directly.
        assertEquals(id, account.getId().toString());
        assertNotNull(account.getWalletAccountNo());
        HuifuWalletProcess second = walletService.getHuifuWalletCurrentProcess(new HuifuWalletProcess().setUniId(uniId));
        assertEquals(OpenProcess.YWRZ.getSort(), second.getStep());
        assertEquals("0", second.getIsComplete());

        HuifuWalletAccountDto modify = enterprise(uniId, "13700000001", "甲公司改名");
        // A new code is requested because a code works only once, as the next test shows.
        modify.setActiveCode(smsCode("13700000001"));
        // Saving again for the same uniId edits the existing account rather than adding one: the
        // id is unchanged and the new company name is stored.
        assertEquals(id, walletService.saveAccountInfo(modify));
        assertEquals("甲公司改名", accountDao.getHuifuWalletAccountByUniId(uniId, "HUIFU").getComName());

        // The card step returns "1". After it, both the open info and the current process report
        // completion, and the row holds the bank code and a token number.
        assertEquals("1", walletService.saveAccountInfoStepTwo(card(uniId)));
        assertEquals("1", walletService.getHuifuWalletServiceOpenInfo(new HuifuWallet().setUniId(uniId)).get("isCompleteOpen"));
        assertEquals("1", walletService.getHuifuWalletCurrentProcess(new HuifuWalletProcess().setUniId(uniId)).getIsComplete());
        HuifuWalletAccountDto withCard = accountDao.getHuifuWalletAccountByUniId(uniId, "HUIFU");
        assertEquals("01020000", withCard.getBankCode());
        assertNotNull(withCard.getTokenNo());
    }

    @Test
    void smsCodeExpiredAndWrongAreRefusedAndACodeIsUsedOnce() {
        String uniId = uid();
        HuifuWalletAccountDto dto = enterprise(uniId, "13700000002", "乙公司");
        dto.setActiveCode("123456");
        // Removing the cache entry for this phone leaves no stored code, which is reported as
        // expired rather than wrong.
        redisUtil.delete("sms:validate:code:13700000002");
        assertEquals("验证码已过期", assertThrows(CrmebWalletException.class, () -> walletService.saveAccountInfo(dto)).getMessage());
        String code = smsCode("13700000002");
        // Picks whichever of two fixed codes differs from the one just issued, so this attempt is
        // wrong whatever code was generated.
        dto.setActiveCode(code.equals("123456") ? "654321" : "123456");
        assertEquals("验证码错误", assertThrows(CrmebWalletException.class, () -> walletService.saveAccountInfo(dto)).getMessage());
        dto.setActiveCode(code);
        walletService.saveAccountInfo(dto);
        // Replaying the code that just succeeded is reported as expired, so a successful save
        // consumes the stored code.
        assertEquals("验证码已过期", assertThrows(CrmebWalletException.class, () -> walletService.saveAccountInfo(dto)).getMessage());
    }

    @Test
    void balanceSubtractsTheFrozenAmountAndRefusesMoreThanIsAvailable() {
        String uniId = uid();
        HuifuWalletAccountDto opened = openWallet(uniId);
        HuifuWalletAccountDto account = walletService.getHuifuWalletAccount(new HuifuWalletAccount().setUniId(uniId));
        // A freshly opened wallet reads acctStat "N" and accountStatus "1", and the stored row
        // agrees.
        assertEquals("N", account.getAcctStat());
        assertEquals("1", account.getAccountStatus());
        assertEquals(opened.getCardNo(), account.getCardNo());
        assertEquals("N", accountDao.getHuifuWalletAccountByUniId(uniId, "HUIFU").getAcctStat());

        // After a 108.00 recharge the total reads 100.00. Freezing 30.50 leaves 100.00 − 30.50 =
        // 69.50 available, and both the amount map and the balance lookup report that.
        recharge(opened, "108.00");
        commonWalletService.modifyBalance(uniId, new BigDecimal("30.50"), "HUIFU");
        Map<String, String> amount = walletService.getHuifuWalletAccountAmount(new HuifuWalletAccount().setUniId(uniId));
        assertEquals("100.00", amount.get("totalAmount"));
        assertEquals("69.50", amount.get("availableAmount"));
        assertEquals(new BigDecimal("69.50"), walletService.getHuifuWallectBalanceByUniId(uniId));
        // Lock type 03 accepts exactly the 69.50 available and returns 30.50; one cent more is
        // refused with the insufficient-balance message.
        assertEquals(new BigDecimal("30.50"), walletService.extractedLock(uniId, "03", "69.50"));
        assertEquals("账户余额不足，无法确认支付，请充值或确认订单付款已账后再做确认。",
                assertThrows(CrmebWalletException.class, () -> walletService.extractedLock(uniId, "03", "69.51")).getMessage());
        // Type 04 for 10 returns 40.50, ten more than the 30.50 frozen. Type 05 for 30.51, one
        // cent above that frozen amount, is refused.
        assertEquals(new BigDecimal("40.50"), walletService.extractedLock(uniId, "04", "10"));
        assertThrows(CrmebWalletException.class, () -> walletService.extractedLock(uniId, "05", "30.51"));
    }
}
