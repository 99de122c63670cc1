/*
 * Drives the Huifu V2ApiRequest and MyBank WSApiRequest clients end to end against the HuifuStub
 * and MybankStub servers, and checks the response maps that callers read. Both servers are started
 * once for the class. Helper methods build parameter maps from key/value pairs, open accounts,
 * bind settlement cards and read balances. In the payment test each balance assertion depends on
 * every earlier step of the same method. Each test opens its own accounts, so no balances are
 * shared, but the merchant private key held by OppsMerchantConfig is shared state that the signing
 * test swaps and then restores.
 */
package com.alneza.service;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.init.OppsMerchantConfig;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.wangshang.api.WSApiRequest;
import com.alneza.service.wangshang.constants.WSBusiCode;
import com.alneza.stubs.HuifuStub;
import com.alneza.stubs.MybankStub;
import com.huifu.bspay.sdk.opps.core.utils.RsaUtils;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Huifu and MyBank request classes against the gateway stand-ins, with the keys the callers send
 * and read.
 */
@SpringBootTest
class PaymentGatewayTest {

    /**
     * Response code of an accepted request; every success check compares resp_code with it.
     */
    private static final String OK = "00000000";

    @Autowired
    private OppsMerchantConfig oppsMerchantConfig;
    /**
     * Kept so the signing test can put the configured key back after swapping it.
     */
    @Value("${huifu.rsa-private-key}")
    private String merchantKey;

    /**
     * Request date in yyyyMMdd, passed as orgReqDate, acctDate and the TXQUERY range, and expected
     * back as the withdrawal's req_date.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @BeforeAll
    static void startGateways() throws Exception {
        HuifuStub.start();
        MybankStub.start();
    }

    /**
     * Turns alternating keys and values into the params map: (code, "huifuId", id, "reqSeqId",
     * seq) gives {huifuId=id, reqSeqId=seq}. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> api(HFBusiCode code, Object... keysAndValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return V2ApiRequest.api(code, params);
    }

    private static String openAccount(String name) throws Exception {
        // Every call uses a fresh request sequence id from SequenceTools so that the gateway sees
        // a new request.
        Map<String, Object> ent = api(HFBusiCode.ENT, "reqSeqId", SequenceTools.getReqSeqId32(), "regName", name, "licenseCode", "91110000X");
        assertEquals(OK, ent.get("resp_code"));
        return ent.get("huifu_id").toString();
    }

    private static String bindCard(HFBusiCode code, String huifuId, String cardNo) throws Exception {
        Map<String, Object> busi = api(code, "huifuId", huifuId, "reqSeqId", SequenceTools.getReqSeqId32(),
                "card_type", "0", "cash_type", "T1", "card_name", "测试公司", "card_no", cardNo, "bank_code", "01020000");
        assertEquals(OK, busi.get("resp_code"));
        // resp_code can be OK while an item in resp_business failed. Any item with code F makes
        // the helper return null instead of a token, which is how the empty card number shows up.
        boolean failed = JSON.parseArray(busi.get("resp_business").toString()).stream().anyMatch(i -> "F".equals(((JSONObject) i).get("code")));
        return failed ? null : busi.get("token_no").toString();
    }

    private static String balance(String huifuId) throws Exception {
        Map<String, Object> query = api(HFBusiCode.YEQUERY, "huifuId", huifuId, "reqSeqId", SequenceTools.getReqSeqId32());
        // Only the first account of acctInfo_list is read. It must have status N before its
        // balance_amt string, such as "99.37", is returned.
        JSONObject info = JSON.parseArray(String.valueOf(query.get("acctInfo_list"))).getJSONObject(0);
        assertEquals("N", info.get("acct_stat"));
        return info.getString("balance_amt");
    }

    @Test
    void accountsAreOpenedModifiedAndGivenASettlementCard() throws Exception {
        // The new id starts with 6666 and ENTMODIFY accepts it, while an id that was never opened
        // is rejected.
        String huifuId = openAccount("钱包开户测试");
        assertTrue(huifuId.startsWith("6666"));
        assertEquals(OK, api(HFBusiCode.ENTMODIFY, "huifuId", huifuId, "regName", "钱包开户测试二", "legalName", "张三").get("resp_code"));
        assertNotEquals(OK, api(HFBusiCode.ENTMODIFY, "huifuId", "6666999999999999", "regName", "x").get("resp_code"));

        // BUSIOPEN binds a first card and returns a token. BUSIMODIFY with another card must
        // return a different token, and with an empty card number it reports a failed item, so the
        // helper returns null.
        String token = bindCard(HFBusiCode.BUSIOPEN, huifuId, "6222020000000001");
        assertTrue(token.startsWith("10"));
        assertNotEquals(token, bindCard(HFBusiCode.BUSIMODIFY, huifuId, "6222020000000002"));
        assertEquals(null, bindCard(HFBusiCode.BUSIMODIFY, huifuId, ""));
        // A fresh account holds 0.00 before any payment.
        assertEquals("0.00", balance(huifuId));
    }

    @Test
    void paymentsMoveBalancesAndTheQueriesReadThem() throws Exception {
        // Three new accounts: the JS pay is made under platform, its 99.37 share goes to buyer,
        // and seller receives the balance pay, the recharge and the withdrawal.
        String platform = openAccount("平台"), seller = openAccount("卖家"), buyer = openAccount("买家");

        // JS pay: pending until paid, then its split is credited and the notification is signed by the gateway
        String wxData = "{\"sub_appid\":\"wx01\",\"openid\":\"o1\",\"body\":\"商品\",\"detail\":{\"cost_price\":\"100.00\",\"goods_detail\":[{\"goods_id\":\"g1\",\"goods_name\":\"商品\",\"price\":\"100.00\",\"quantity\":\"1\"}]}}";
        Map<String, Object> pay = api(HFBusiCode.JSPAY, "huifuId", platform, "transAmt", "100.00", "commissionAmount", "0.63",
                "inAmount", "99.37", "inWalletAccountNo", buyer, "wxData", wxData, "alipayData", "", "notifyUrl", "http://localhost/n", "remark", "r");
        // The JS pay is accepted as pending. Its code is "00000100" and trans_stat is P until the
        // stub is told to complete it, and the pay_info package carries the gateway sequence id.
        assertEquals("00000100", pay.get("resp_code"));
        assertEquals("P", pay.get("trans_stat"));
        assertTrue(JSON.parseObject(pay.get("pay_info").toString()).getString("package").contains(pay.get("hf_seq_id").toString()));
        String payNo = pay.get("hf_seq_id").toString();
        // Fetching /complete/<hf_seq_id> on the stub completes the payment and returns the
        // notification JSON; its data must verify with its sign against the gateway public key.
        JSONObject notice = JSON.parseObject(HttpUtil.get("http://localhost:" + HuifuStub.HTTP_PORT + "/complete/" + payNo));
        assertTrue(RsaUtils.verify(notice.getString("data"), OppsMerchantConfig.getRsaPublicKey(), notice.getString("sign")));
        Map<String, Object> scan = api(HFBusiCode.SCANPAYQUERY, "huifuId", platform, "orgHfSeqId", payNo, "orgReqDate", today);
        assertEquals("S", scan.get("acct_stat"));
        assertEquals("100.00", scan.get("trans_amt"));
        assertTrue(!scan.get("out_trans_id").toString().isEmpty() && scan.get("trans_time").toString().length() == 6);
        // After completion the buyer holds the inAmount, 99.37; the remaining 0.63 of the 100.00
        // is the commissionAmount.
        assertEquals("99.37", balance(buyer));

        // balance pay: the amounts must agree and the payer must cover them
        Map<String, Object> yepay = api(HFBusiCode.YEPAY, "outHuifuId", buyer, "reqSeqId", SequenceTools.getReqSeqId32(), "ordAmt", "60.00",
                "inAmount", "60.00", "inWalletAccountNo", seller, "comment", "货款", "goodDesc", "商品×1件");
        // Buyer pays 60.00 from 99.37 to seller; the finish time has 14 digits.
        assertEquals("S", yepay.get("trans_stat"));
        assertEquals(14, yepay.get("trans_finish_time").toString().length());
        // The same 60.00 again fails because only 39.37 is left. The next call fails because
        // ordAmt 9.00 and inAmount 8.00 disagree. Neither call moves money, as the balances below
        // show.
        assertNotEquals(OK, api(HFBusiCode.YEPAY, "outHuifuId", buyer, "reqSeqId", "x1", "ordAmt", "60.00", "inAmount", "60.00", "inWalletAccountNo", seller).get("resp_code"));
        assertNotEquals(OK, api(HFBusiCode.YEPAY, "outHuifuId", buyer, "reqSeqId", "x2", "ordAmt", "9.00", "inAmount", "8.00", "inWalletAccountNo", seller).get("resp_code"));
        assertEquals("39.37", balance(buyer));
        assertEquals("60.00", balance(seller));
        String yepayNo = yepay.get("hf_seq_id").toString();
        // APQUERY takes the date under the key OrgReqDate; the result echoes the amount, the payer
        // and the comment as remark.
        Map<String, Object> apQuery = api(HFBusiCode.APQUERY, "huifuId", buyer, "hfSeqId", yepayNo, "OrgReqDate", today);
        assertEquals("60.00", apQuery.get("ord_amt"));
        assertEquals(buyer, apQuery.get("out_huifu_id"));
        assertEquals("货款", apQuery.get("remark"));
        assertEquals("N", apQuery.get("delay_acct_flag"));
        // The consume split of the balance pay is one row moving 60.00 from buyer to seller.
        Map<String, Object> split = api(HFBusiCode.JYFZQUERY, "huifuId", buyer, "hfSeqId", yepayNo, "ordType", "consume");
        assertEquals(1, split.get("total_size"));
        JSONObject splitRow = JSON.parseArray(split.get("split_trans_responses").toString()).getJSONObject(0);
        assertEquals(seller, splitRow.get("in_huifu_id"));
        assertEquals(buyer, splitRow.get("huifu_id"));
        assertEquals("60.00", splitRow.get("split_amt"));

        // The buyer's log for today has two rows: the JS pay credit C, then the balance pay debit
        // D leaving 39.37. Page 2 of size 100 is empty.
        Map<String, Object> log = api(HFBusiCode.CWQUERY, "huifuId", buyer, "reqSeqId", SequenceTools.getReqSeqId32(), "acctDate", today, "pageNum", 1, "pageSize", 100);
        assertEquals(2, log.get("result_count"));
        JSONArray logs = JSON.parseArray(log.get("acct_log_list").toString());
        assertEquals("C", logs.getJSONObject(0).get("debit_type"));
        assertEquals("D", logs.getJSONObject(1).get("debit_type"));
        assertEquals("39.37", logs.getJSONObject(1).get("balance_amt"));
        assertEquals(0, api(HFBusiCode.CWQUERY, "huifuId", buyer, "acctDate", today, "pageNum", 2, "pageSize", 100).get("result_count"));

        // recharge by online banking: the form url is the bank page, paying it credits the split amount
        Map<String, Object> recharge = api(HFBusiCode.WYPAY, "acctId", seller, "reqSeqId", SequenceTools.getReqSeqId32(), "transAmt", "108.00",
                "divAmt", "100.00", "bankId", "", "goodsDesc", "账户余额充值", "orderType", "P", "frontUrl", "http://localhost/f", "notifyUrl", "http://localhost/n");
        // Recharge of 108.00 with 100.00 split to seller. Fetching form_url completes it and
        // returns its notification, so seller goes from 60.00 to 160.00.
        assertEquals("P", recharge.get("trans_stat"));
        JSONObject rechargeNotice = JSON.parseObject(HttpUtil.get(recharge.get("form_url").toString()));
        JSONObject rechargeData = JSON.parseObject(rechargeNotice.getString("data"));
        assertEquals(recharge.get("hf_seq_id"), rechargeData.get("hf_seq_id"));
        assertEquals("S", rechargeData.get("trans_stat"));
        assertTrue(rechargeData.containsKey("resp_desc") && rechargeData.containsKey("trans_time"));
        assertEquals("160.00", balance(seller));

        // withdrawal: needs the card's token; the cash-out log lists it; a failed payout gives the money back
        String token = bindCard(HFBusiCode.BUSIOPEN, seller, "6222020000000003");
        assertNotEquals(OK, api(HFBusiCode.ENCHASHMENT, "huifuId", seller, "reqSeqId", "x3", "cashAmt", "10.00", "tokenNo", "bad").get("resp_code"));
        // The 50.00 withdrawal is pending, but it is already taken from the balance: 160.00
        // becomes 110.00.
        Map<String, Object> cash = api(HFBusiCode.ENCHASHMENT, "huifuId", seller, "reqSeqId", SequenceTools.getReqSeqId32(), "cashAmt", "50.00",
                "intoAcctDateType", "D0", "tokenNo", token, "notifyUrl", "http://localhost/n");
        assertEquals("P", cash.get("trans_stat"));
        assertEquals(today, cash.get("req_date"));
        assertEquals("110.00", balance(seller));
        // TXQUERY lists the single cash-out of today, still pending, with a fee of 0.01.
        Map<String, Object> txLog = api(HFBusiCode.TXQUERY, "huifuId", seller, "beginDate", today, "endDate", today, "pageNum", 1, "pageSize", 50);
        assertEquals(1, txLog.get("result_count"));
        JSONObject txRow = JSON.parseArray(txLog.get("trans_log_result_list").toString()).getJSONObject(0);
        assertEquals(cash.get("hf_seq_id"), txRow.get("org_hf_seq_id"));
        assertEquals("0.01", txRow.get("fee_amt"));
        assertEquals("P", txRow.get("trans_status"));
        // With ?fail the payout completes as failed. This notification is form-encoded with
        // resp_data and sign, not JSON, and the 50.00 comes back, giving 160.00.
        String form = HttpUtil.get("http://localhost:" + HuifuStub.HTTP_PORT + "/complete/" + cash.get("hf_seq_id") + "?fail");
        Map<String, String> fields = HttpUtil.decodeParamMap(form, StandardCharsets.UTF_8);
        assertTrue(RsaUtils.verify(fields.get("resp_data"), OppsMerchantConfig.getRsaPublicKey(), fields.get("sign")));
        assertEquals("F", JSON.parseObject(fields.get("resp_data")).get("trans_stat"));
        assertEquals("160.00", balance(seller));

        // refund of the JS pay: each receiver gives back its share
        Map<String, Object> refund = api(HFBusiCode.SCANPAYREFUND, "huifuId", platform, "reqSeqId", SequenceTools.getReqSeqId32(), "ordAmt", "20.00",
                "orgHfSeqId", payNo, "orgReqDate", today, "notifyUrl", "http://localhost/n", "remark", "退款");
        assertEquals("S", refund.get("trans_stat"));
        JSONArray back = JSON.parseObject(refund.get("acct_split_bunch").toString()).getJSONArray("acct_infos");
        assertEquals("0.13", back.getJSONObject(0).get("div_amt"));
        assertEquals("19.87", back.getJSONObject(1).get("div_amt"));
        assertEquals("19.50", balance(buyer));
        // 80.01 exceeds the 80.00 still refundable, so it is refused.
        assertNotEquals(OK, api(HFBusiCode.SCANPAYREFUND, "huifuId", platform, "reqSeqId", "x4", "ordAmt", "80.01", "orgHfSeqId", payNo, "orgReqDate", today).get("resp_code"));
        Map<String, Object> refundQuery = api(HFBusiCode.REFUNDQUERY, "huifuId", platform, "orgHfSeqId", refund.get("hf_seq_id"), "orgReqDate", today);
        assertEquals("20.00", refundQuery.get("ord_amt"));
        assertEquals(payNo, refundQuery.get("org_hf_seq_id"));
        // The refund split has two rows, one per receiver of the JS pay.
        assertEquals(2, api(HFBusiCode.JYFZQUERY, "huifuId", buyer, "hfSeqId", payNo, "ordType", "refund").get("total_size"));

        // The receipt downloaded for the balance pay contains its sequence id.
        Map<String, Object> receipt = api(HFBusiCode.HDQUERY, "huifuId", buyer, "orgHfSeqId", yepayNo, "showFeemat", "1", "payType", "ACCT_PAYMENT");
        assertTrue(HttpUtil.get(receipt.get("download_url").toString()).contains(yepayNo));
    }

    @Test
    void statementsAreListedAndDownloaded() throws Exception {
        // ZDCONFIG is accepted with no parameters at all.
        assertEquals(OK, api(HFBusiCode.ZDCONFIG).get("resp_code"));
        // Keeps today's month and day but uses the year 2001.
        String date = "2001" + today.substring(4);
        // The CSV written into the stub's folder for that date is what ZDQUERY lists. It comes
        // back as a zip of the same name with file type 2, and unzipping the download must give
        // the exact text written.
        Files.write(HuifuStub.statementFolder(date).resolve("6666_" + date + "_settle_.csv"), "h\n1,2\n".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> files = api(HFBusiCode.ZDQUERY, "reqSeqId", SequenceTools.getReqSeqId32(), "fileDate", date, "huifuId", "6666", "fileTypeQuery", "2");
        JSONObject file = JSON.parseArray(files.get("file_details").toString()).getJSONObject(0);
        assertEquals("6666_" + date + "_settle_.zip", file.get("file_name"));
        assertEquals("2", file.get("file_type"));
        // The zip goes to gateway-test under the system temp directory and is unzipped into a
        // subfolder named after the date.
        File zip = FileUtil.file(FileUtil.getTmpDir(), "gateway-test", file.getString("file_name"));
        HttpUtil.downloadFile(file.getString("download_url"), zip);
        File unzipped = ZipUtil.unzip(zip, FileUtil.file(zip.getParentFile(), date));
        assertEquals("h\n1,2\n", FileUtil.readUtf8String(FileUtil.file(unzipped, "6666_" + date + "_settle_.csv")));

        // MyBank statements are files named STMT<date>.txt. The query returns the name without
        // extension as outTradeNo, and downloadUrl serves the content.
        Files.write(MybankStub.statementFolder(date).resolve("STMT" + date + ".txt"), "t\n".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> statement = new HashMap<>();
        statement.put("reqSeqId", SequenceTools.getReqSeqId32());
        statement.put("fileDate", date);
        Map<String, Object> found = WSApiRequest.api(WSBusiCode.ZDQUERY, statement);
        assertEquals(OK, found.get("resp_code"));
        assertEquals("STMT" + date, found.get("outTradeNo"));
        assertEquals("t\n", HttpUtil.get(found.get("downloadUrl").toString()));
        // A date with no file gives a non-OK code whose resp_desc contains that date.
        statement.put("fileDate", "19990101");
        Map<String, Object> missing = WSApiRequest.api(WSBusiCode.ZDQUERY, statement);
        assertNotEquals(OK, missing.get("resp_code"));
        assertTrue(missing.get("resp_desc").toString().contains("19990101"));
    }

    @Test
    void requestsAreSignedWithTheMerchantKeyOfTheSettings() throws Exception {
        // A freshly generated 2048-bit key replaces the configured merchant key, so the gateway
        // cannot verify the next request and answers with its refusal description.
        oppsMerchantConfig.setRsaPrivateKey(RsaUtils.generateKeyPair(2048).get(RsaUtils.RSA_PRIVATE_KEY));
        try {
            Map<String, Object> refused = api(HFBusiCode.ENT, "reqSeqId", SequenceTools.getReqSeqId32(), "regName", "x");
            assertEquals("验签失败", refused.get("resp_desc"));
        } finally {
            oppsMerchantConfig.setRsaPrivateKey(merchantKey);
        }
        // Opening an account succeeds again, which shows that requests are signed with whatever
        // key is set on the config at call time.
        openAccount("验签恢复");
    }
}
