/*
 * Tests the paths by which money enters and leaves a wallet through the gateway stub: recharge and
 * withdrawal requests, the signed notifications that settle them, and the lookups that read trades
 * and bank data back. A request stores a trade row with status "0". A notification whose signature
 * checks out moves it to "1" and is answered with "RECV_ORD_ID_" plus the trade's request
 * sequence; a bad signature gets an empty reply. Replays are checked by planting a marker in the
 * trade's error message and confirming that a second call leaves it untouched. Both walletService
 * and commonWalletService are run on the same paths.
 */
package com.alneza.service.wallet;

import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alneza.common.dto.HuifuRequestDataDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.BankConfig;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.service.dao.BankConfigDao;
import com.alneza.stubs.HuifuStub;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 6, 7 and 13: withdrawal, recharge and their notifications; trade and bank lookups. */
class WalletNotifyTest extends WalletTestSupport {

    @Autowired
    BankConfigDao bankConfigDao;

    /**
     * Returns the newest trade of one type for one user, chosen by highest id. The limit clause
     * keeps selectOne from failing when several rows match.
     */
    HuifuWalletTrade lastTrade(String uniId, String tradeType) {
        return tradeDao.selectOne(Wrappers.<HuifuWalletTrade>lambdaQuery().eq(HuifuWalletTrade::getUniId, uniId)
                .eq(HuifuWalletTrade::getTradeType, tradeType).orderByDesc(HuifuWalletTrade::getId).last("limit 1"));
    }

    @Test
    void rechargeNotificationIsVerifiedAndIdempotent() {
        HuifuWalletAccountDto account = openWallet(uid());
        HuifuWalletAccountDto dto = new HuifuWalletAccountDto();
        dto.setUniId(account.getUniId()).setWalletAccountNo(account.getWalletAccountNo());
        dto.setAmount(new BigDecimal("8.00"));
        // An 8.00 recharge is refused while 58 is accepted. The stored total later reads 50.00,
        // eight below the amount paid.
        assertThrows(CrmebWalletException.class, () -> walletService.getWalletRechargeToken(dto));
        dto.setAmount(new BigDecimal("58"));
        String formUrl = walletService.getWalletRechargeToken(dto);
        HuifuWalletTrade trade = lastTrade(account.getUniId(), "01");
        assertEquals("0", trade.getTradeStatus());

        // Fetching the form URL from the stub yields a notice. Re-signing its data with one extra
        // space gives a signature that no longer matches, and the callback replies with an empty
        // string.
        HuifuRequestDataDto forged = JSON.parseObject(HttpUtil.get(formUrl), HuifuRequestDataDto.class);
        forged.setSign(HuifuStub.sign(forged.getData() + " "));
        assertEquals("", walletService.huifuWalletRechargeCallback(forged));
        // A second fetch gives an untouched notice, because the forged object was changed in
        // place.
        HuifuRequestDataDto notice = JSON.parseObject(HttpUtil.get(formUrl), HuifuRequestDataDto.class);
        assertEquals("RECV_ORD_ID_" + trade.getReqSeqId(), walletService.huifuWalletRechargeCallback(notice));
        assertEquals("1", tradeDao.selectById(trade.getId()).getTradeStatus());
        assertEquals(new BigDecimal("50.00"), total(account.getUniId()));

        // The marker written into the error message lets the replay below show that an already
        // settled trade is acknowledged again without being rewritten.
        tradeDao.updateById(new HuifuWalletTrade().setId(trade.getId()).setErrorMsg("已处理"));
        assertEquals("RECV_ORD_ID_" + trade.getReqSeqId(), commonWalletService.huifuWalletRechargeCallback(notice));
        assertEquals("已处理", tradeDao.selectById(trade.getId()).getErrorMsg());
    }

    @Test
    void withdrawalIsCheckedAndItsNotificationCompletesItOnce() throws Exception {
        HuifuWalletAccountDto account = openWallet(uid());
        recharge(account, "108");
        HuifuWalletAccountDto dto = new HuifuWalletAccountDto();
        dto.setUniId(account.getUniId()).setWalletAccountNo(account.getWalletAccountNo()).setContactPhone(account.getContactPhone());
        // 100.01 is one cent over the 100.00 left after the 108 recharge, so the amount check
        // refuses it.
        dto.setIntoAcctDateType("T1").setActiveCode(smsCode(account.getContactPhone())).setAmount(new BigDecimal("100.01"));
        assertEquals("提现金额不能大于可用余额", assertThrows(CrmebWalletException.class, () -> walletService.huifuWalletAccountExtract(dto)).getMessage());
        // A fresh SMS code is taken before the valid 30.00 withdrawal. The trade stays at status
        // "0", but the total already drops to 70.00 before any notification arrives.
        dto.setActiveCode(smsCode(account.getContactPhone())).setAmount(new BigDecimal("30"));
        assertEquals("1", walletService.huifuWalletAccountExtract(dto));
        HuifuWalletTrade trade = lastTrade(account.getUniId(), "02");
        assertEquals("0", trade.getTradeStatus());
        assertEquals(new BigDecimal("70.00"), total(account.getUniId()));

        // The stub's complete endpoint returns a form-encoded notice. Its resp_data, found after
        // the 11-character "&resp_data=" marker, is decoded, given a remark, re-signed and
        // appended after the kept prefix. Keeping everything before "&sign=" relies on sign and
        // resp_data being the last fields of the stub's form.
        String form = HttpUtil.get("http://localhost:" + HuifuStub.HTTP_PORT + "/complete/" + trade.getHfSeqId());
        String data = JSON.parseObject(URLDecoder.decode(form.substring(form.indexOf("&resp_data=") + 11), "UTF-8"))
                .fluentPut("remark", "T1到账&手续费=0.01").toJSONString();
        String body = form.substring(0, form.indexOf("&sign=")) + "&sign=" + URLEncoder.encode(HuifuStub.sign(data), "UTF-8")
                + "&resp_data=" + URLEncoder.encode(data, "UTF-8");
        assertEquals("RECV_ORD_ID_" + trade.getReqSeqId(), walletService.huifuWalletExtractCallback(body));
        assertEquals("1", tradeDao.selectById(trade.getId()).getTradeStatus());
        // Same replay check as for recharge: the marker must survive a second notification sent
        // through the other service.
        tradeDao.updateById(new HuifuWalletTrade().setId(trade.getId()).setErrorMsg("已处理"));
        assertEquals("RECV_ORD_ID_" + trade.getReqSeqId(), commonWalletService.huifuWalletExtractCallback(body));
        assertEquals("已处理", tradeDao.selectById(trade.getId()).getErrorMsg());
        // Prefixing the signature with one character breaks verification, and the reply is empty.
        assertEquals("", walletService.huifuWalletExtractCallback(body.replace("sign=", "sign=A")));
    }

    @Test
    void tradesAreLookedUpAndHeadBanksAreCached() {
        HuifuWalletAccountDto account = openWallet(uid());
        recharge(account, "18");
        HuifuWalletTrade trade = lastTrade(account.getUniId(), "01");
        // Lookup by id returns the same trade through either service.
        assertEquals(trade.getHfSeqId(), walletService.getWalletTradeInfo(new HuifuWalletTrade().setId(trade.getId())).getHfSeqId());
        assertEquals(trade.getId(), commonWalletService.getWalletTradeInfo(new HuifuWalletTrade().setId(trade.getId())).getId());
        String seq = "S" + uid();
        // A freeze tagged with business code 77 and a unique partner sequence must be found
        // exactly once by that pair.
        walletService.freeze(transfer(null, account.getUniId(), "5", "0", 1).setBusinessCode("77").setBusinessPartnerSeq(seq));
        List<HuifuWalletTrade> found = walletService.getHuifuWalletTradeBySeqAndCode(new HuifuWalletTrade().setBusinessCode("77").setBusinessPartnerSeq(seq));
        assertEquals(1, found.size());
        assertEquals(seq, commonWalletService.getHuifuWalletTradeBySeqAndCode(new HuifuWalletTrade().setBusinessCode("77")
                .setBusinessPartnerSeq(seq)).get(0).getBusinessPartnerSeq());

        BankConfig branch = new BankConfig();
        // Random parts keep the bank code and branch name unique, so the filters below can only
        // hit this row.
        branch.setBankCode("B" + uid().substring(0, 8));
        branch.setBankName("测试银行");
        branch.setBranchCode("9" + uid().substring(0, 10));
        branch.setBranchName("测试银行" + uid() + "支行");
        bankConfigDao.insert(branch);
        // Clearing the cache key makes the head-bank list include the newly inserted bank, and the
        // call writes the key again.
        redisUtil.delete("BANKS-HEAD");
        List<BankConfig> heads = commonWalletService.findBank(new BankConfig());
        assertTrue(heads.stream().anyMatch(b -> b.getBankCode().equals(branch.getBankCode())));
        assertTrue(redisUtil.exists("BANKS-HEAD"));
        // While the key exists, a second call returns a list of the same size.
        assertEquals(heads.size(), commonWalletService.findBank(new BankConfig()).size());
        BankConfig filter = new BankConfig();
        // Dropping the four-character bank name leaves a fragment of the branch name that still
        // finds this branch, so the name filter matches on part of a name.
        filter.setBranchName(branch.getBranchName().substring(4));
        assertEquals(branch.getBranchCode(), commonWalletService.findBank(filter).get(0).getBranchCode());
    }
}
