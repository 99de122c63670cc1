/*
 * Base class for the wallet integration tests: it starts the HuifuStub and MybankStub servers
 * before each test and seeds the configuration keys the wallet code reads, then offers helpers
 * that build test data through the real services. openWallet plants an SMS code in Redis, submits
 * the enterprise details and then the settlement card, and reads the stored account back. recharge
 * drives a gateway recharge from its token to its callback. total, frozen, trade and details read
 * results back through the service, the DAOs and MyBatis-Plus queries, and await polls for the
 * effects of asynchronous service calls.
 */
package com.alneza.service.wallet;

import cn.hutool.core.util.IdUtil;
import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alneza.common.dto.HuifuRequestDataDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletBusiDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.model.huifu.HuifuWalletAccount;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.system.CommonConfig;
import com.alneza.common.model.system.SystemConfig;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.service.CommonConfigService;
import com.alneza.service.service.CommonWalletService;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.stubs.HuifuStub;
import com.alneza.stubs.MybankStub;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Wallet tests run through the started application against the Huifu and MyBank stand-ins (stubs/).
 * Accounts are opened and funded through the wallet's own jobs; only the platform's fixed wallet numbers,
 * which the code names, are created directly.
 */
@SpringBootTest
abstract class WalletTestSupport {

    /**
     * Fixed wallet numbers passed to platform(); tests compare trade income account numbers
     * against PLATFORM_WALLET.
     */
    static final String PLATFORM_WALLET = "6666000137445326";
    static final String RETAIL_WALLET = "your-huifu-id";

    @Autowired
    HuifuWalletService walletService;
    @Autowired
    CommonWalletService commonWalletService;
    @Autowired
    HuifuWalletAccountDao accountDao;
    @Autowired
    HuifuWalletTradeDao tradeDao;
    @Autowired
    HuifuWalletAccountDetailDao detailDao;
    @Autowired
    RedisUtil redisUtil;
    @Autowired
    SystemConfigService systemConfigService;
    @Autowired
    CommonConfigService commonConfigService;

    @BeforeEach
    void startStandIns() throws Exception {
        // HuifuStub.start returns at once after its first call in this JVM, so calling it before
        // every test only starts the servers once.
        HuifuStub.start();
        MybankStub.start();
        // The seeding runs only while hf_api_url is absent. The other keys are saved in the same
        // branch, so they are not checked or rewritten once hf_api_url exists, and repeated tests
        // add no duplicate rows.
        if (systemConfigService.getValueByKey("hf_api_url") == null) {
            systemConfigService.save(new SystemConfig().setName("hf_api_url").setValue("http://localhost:8080"));
            systemConfigService.save(new SystemConfig().setName("front_pay_callback_url").setValue("http://localhost:8081"));
            systemConfigService.save(new SystemConfig().setName("hf_open_reg_time").setValue("1-3个工作日"));
            systemConfigService.save(new SystemConfig().setName("pay_channel").setValue("HUIFU"));
            // Reconciliation files go under the JVM's temp folder, so the tests need no fixed path
            // on the machine.
            commonConfigService.save(new CommonConfig().setName("payment_reconciliation_download_folder")
                    .setValue(System.getProperty("java.io.tmpdir") + "/wallet-reconciliation"));
        }
    }

    /** Waits for what an @Async call (called from outside, so asynchronous) leaves behind. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds in all. The final assertTrue checks once
        // more, so a condition that is still false fails the test rather than passing silently.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String uid() {
        // Hutool's simpleUUID is 32 hex characters without dashes; the first 16 give a per-call
        // unique id used for uniIds, sequence numbers and number suffixes.
        return IdUtil.simpleUUID().substring(0, 16);
    }

    String smsCode(String phone) {
        // Gives a six-digit code from 100000 to 999999. It is stored under
        // sms:validate:code:<phone> for 300 seconds so openWallet can pass the same code as the
        // activation code.
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        redisUtil.set("sms:validate:code:" + phone, code, 300L, TimeUnit.SECONDS);
        return code;
    }

    HuifuWalletAccountDto enterprise(String uniId, String phone, String name) {
        HuifuWalletAccountDto dto = new HuifuWalletAccountDto();
        // Only the uniId, phone, name and certificate number vary. comCerNo is "91310000" plus 10
        // uid characters, 18 characters that differ on each call.
        dto.setUniId(uniId).setComName(name).setHfComType("1").setContactPhone(phone).setLicenseValidityType("1")
                .setLicenseBeginDate("20200101").setRegProvId("310000").setRegAreaId("310100").setRegAddress("上海市浦东新区")
                .setLegalRepName("张三").setIdcardType("00").setIdcardNo("11010519491231002X").setLegalCertValidityType("1")
                .setLegalCertBeginDate("20200101").setContactName("李四").setComCerNo("91310000" + uid().substring(0, 10));
        return dto;
    }

    HuifuWalletBusiDto card(String uniId) {
        HuifuWalletBusiDto busi = new HuifuWalletBusiDto();
        busi.setUniId(uniId);
        // The card number is "6222" plus 12 uid characters, 16 characters that differ per call;
        // every other card field is fixed.
        busi.setCardName("测试企业").setCardNo("6222" + uid().substring(0, 12)).setProvId("310000").setAreaId("310100")
                .setCashType("T1").setCardType("0").setBankCode("1020000").setBranchCode("102290000011").setBranchName("工商银行上海分行")
                .setMp("13800000000");
        return busi;
    }

    /** Opens a wallet through both opening steps and returns its account. */
    HuifuWalletAccountDto openWallet(String uniId) {
        // The random part ranges from 10000000 to 99999998, always eight digits, so the phone is
        // eleven characters, for example 139 followed by 10000000.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        HuifuWalletAccountDto dto = enterprise(uniId, phone, "企业" + uniId);
        dto.setActiveCode(smsCode(phone));
        // Step one saves the enterprise and checks the code. Step two carries only the uniId and
        // card, so it relies on the account step one stored.
        walletService.saveAccountInfo(dto);
        walletService.saveAccountInfoStepTwo(card(uniId));
        // The result is re-read from the DAO for the HUIFU channel, so callers get the stored
        // uniId and wallet number rather than the request DTO.
        return accountDao.getHuifuWalletAccountByUniId(uniId, "HUIFU");
    }

    /** The platform's fixed wallet numbers that the code names: a local account under that number. */
    HuifuWalletAccountDto platform(String walletNo) {
        // Idempotent: the account is inserted only when no row has this wallet number. It gets a
        // fresh PLAT- uniId and a frozen amount of "0", then the row is read again to return the
        // DAO's view.
        HuifuWalletAccountDto account = accountDao.getHuifuWalletAccountByWalletNo(walletNo);
        if (account == null) {
            accountDao.insert(new HuifuWalletAccount().setUniId("PLAT-" + uid()).setWalletAccountNo(walletNo)
                    .setComName("平台").setPayChannel("HUIFU").setFrozenAmount("0"));
            account = accountDao.getHuifuWalletAccountByWalletNo(walletNo);
        }
        return account;
    }

    /** Recharges through the gateway: the order, the payment page of the stand-in, and its notification. */
    String recharge(HuifuWalletAccountDto account, String amount) {
        HuifuWalletAccountDto dto = new HuifuWalletAccountDto();
        dto.setUniId(account.getUniId()).setWalletAccountNo(account.getWalletAccountNo());
        dto.setAmount(new BigDecimal(amount));
        // Against HuifuStub the returned form URL is its /complete/{hf_seq_id} page. A GET there
        // settles the pending recharge and answers with the signed notification JSON, which is
        // handed to the callback as the gateway would post it.
        String formUrl = walletService.getWalletRechargeToken(dto);
        HuifuRequestDataDto notice = JSON.parseObject(HttpUtil.get(formUrl), HuifuRequestDataDto.class);
        return walletService.huifuWalletRechargeCallback(notice);
    }

    BigDecimal total(String uniId) {
        // The service returns amounts as strings in a map. The BigDecimal keeps their scale, and
        // the tests compare with equals, so "150.00" and "150" differ.
        return new BigDecimal(walletService.getHuifuWalletAccountAmount(new HuifuWalletAccount().setUniId(uniId)).get("totalAmount"));
    }

    BigDecimal frozen(String uniId) {
        // Read straight from the DAO for the HUIFU channel, bypassing the service; scale matters
        // here too because assertions use equals.
        return new BigDecimal(accountDao.getFrozenAmount(uniId, PaymentChannel.HUIFU.toString()));
    }

    /**
     * Each call gets a fresh "S"+uid businessPartnerSeq, so two transfers never share a sequence
     * unless a test sets one. outId or inId may be null where the service call needs only one
     * side.
     */
    HuifuWalletTransferDto transfer(String outId, String inId, String amount, String platAmount, int priority) {
        return new HuifuWalletTransferDto().setOutId(outId).setInId(inId).setAmount(amount).setPlatAmount(platAmount)
                .setSellFeePriority(priority).setBusinessCode("99").setBusinessPartnerSeq("S" + uid()).setGoodsName("货款")
                .setGoodsNumber("1").setGoodsUnit("元").setNeedActiveCode("0").setComment("测试");
    }

    int details(String tradeFlowNo) {
        // Counts the account detail rows written for one gateway flow number, for example 2 for a
        // transfer that moves money between two accounts.
        return detailDao.selectCount(Wrappers.<HuifuWalletAccountDetail>lambdaQuery().eq(HuifuWalletAccountDetail::getTradeFlowNo, tradeFlowNo));
    }

    HuifuWalletTrade trade(String businessPartnerSeq) {
        // limit 1 keeps selectOne from failing when several rows share a sequence.
        return tradeDao.selectOne(Wrappers.<HuifuWalletTrade>lambdaQuery().eq(HuifuWalletTrade::getBusinessPartnerSeq, businessPartnerSeq)
                .last("limit 1"));
    }
}
