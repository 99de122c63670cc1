/*
 * API requests are checked in answer for the merchant ids and signature. apply then dispatches on
 * the request path under the instance lock, reading and writing the accounts and trades maps, and
 * a Refused thrown anywhere becomes a failed reply that is still signed. Recharges, JS pays and
 * withdrawals stay at status P until the plain-HTTP complete page settles them through post, which
 * moves balances and appends account log lines.
 */
package com.alneza.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huifu.bspay.sdk.opps.core.BasePay;
import com.huifu.bspay.sdk.opps.core.sign.JsonUtils;
import com.huifu.bspay.sdk.opps.core.utils.RsaUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the Huifu payment gateway (a payment gateway is not rebuilt; this lets the wallet code
 * run here). It serves the SDK's API host over HTTPS on port 443 of this machine with a self-signed key
 * made at start (the JVM resolves the host here through -Djdk.net.hosts.file=stubs/hosts), checks each
 * request's signature with the merchant's public key, and answers with data signed by its own key,
 * computed from the request and a small in-memory ledger of accounts and trades.
 * On plain HTTP (port huifu.stub.http-port, default 18081) it serves:
 * /complete/{hf_seq_id}[?fail] completes a pending recharge, JS pay or withdrawal (the recharge's form_url)
 * and answers the signed notification for the caller to hand to its callback; /receipt/{hf_seq_id};
 * /files/{date}/{name}.zip, the statements of STATEMENTS/{yyyyMMdd}/*.csv that the statement query lists.
 * Start: main, or start() from a test (once per JVM; when the ports are held by a stand-in of another
 * JVM on this machine, that one serves). start() also has the SDK in this JVM use its client that accepts
 * any certificate.
 */
public class HuifuStub {

    public static final int HTTP_PORT = Integer.getInteger("huifu.stub.http-port", 18081);

    /** Folder the caller fills with CSV statements, one folder per statement date (yyyyMMdd). */
    public static final Path STATEMENTS = Paths.get(System.getProperty("huifu.stub.statements",
            System.getProperty("java.io.tmpdir") + "/huifu-stub/statements"));

    /** The merchant known to the stand-in: application.yml's huifu.* defaults. */
    static final String SYS_ID = "6666000100000001", PRODUCT_ID = "PAYUN";
    static final String MERCHANT_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqtnc2kVb7x/9cfA6cRc825oNNbKZ1D8FyE1ZyscKNcIPRzvZFayjAQWLwujX7JjdzsNO3jK9MU8BolwOaeL8S5MFKhGCR7CeIw6Hco8M4S2+YWtgMBBScY2KghgzJMu2Le6jhbaptydql3NVZPJKJnWwi3QWV45F5IqyzcvQ2kM3L/QfJ1HZzq6j88WMvWBA6TGO4tqacD6YFcNZwqZrmToxRMdm/tJ3e5QQ98iCkmZ4/XJjPyrtZ+Ax0kUMHNYrIbC0FT2eFCEF659s/iZLmzLpd+4RMusy0C4I6bb5cF4GBtoxinddL0vqV7Xovye5RbaF1Jb0KvW7CbEvR817xwIDAQAB";
    /** The gateway's signing key; its public half is application.yml's huifu.rsa-public-key. */
    static final String GATEWAY_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCVZoWJ9T6Qob4tIFdpUBvXG2tvDgjGYG8IohaE7Wca9yz/C2lWznhgexOFR5QCshv0qb4+B/KG50xtoLv/w1TzVobmqRHpXtzePFUyHNRj7as1tF6Wg/HTpmklxvUAorSflsH0QYk4NGDe7ylt8afYOHvzrt23soNq3ii43LTz4X2PBPkmswIhcT0xIK3pIKSw9GQZJ/1NRMwkeNup06+02F1hXQyNuRQ163n7K1mJsbVBXDMRY1vlgWDIaWY5N8J6JRp7u9SfIiwX0+k1EfN5yjSaunRrWOwWPKOGWCSYD1H/762+nr11g6S8psOjE9ed8BoEmqAvu07p5aCAIbVbRvUSUJIBepADQsr3t1G4E7OJErSsW+0JkA7hty0cPUkzqL0F9Tv2E68Y+czmLSdIXCBC7aKOQRSe+uM46Y1C+RK/Qyk8qK1JoR4LglO5kCDhwcY2vaJjgncOiWaE2RJJs6dv9/NSQVTTEEVZADbs1MFdXQ492+/2Cnnc196SDslXiQcpFcYNsdcsJowL2lcsTh3j1pJyUmQ4oE/SomypVCEZNCZsEcFEmvrS63+v5XGhYA/vgNCaXJx0xMbMpmqYUl0L903cyvwlbOJdM0nZhABAhD3ufPL0HDHh3x/siAtkjzvEmAss6mXl5aEpfdM4lfSz8xqL+epGstvRyAWAa3yLWigD1T/3uZUElIUEURMcu1czA114jOP0DKZjv46dOAXTMea9g0h1coRwXHHUBP+Xzb/OUomUTaqG9Awixl5l0GNa4mIrD7ebnQj4iDM7r2iEuMsUZZumBc72KPNA+GybxbJkOB/ngl0h6/Rz14mymql0CowCdoZoE/7eP97sJsL/QRwfOPlBXPOgCzJBfDCYfiahdPrJ5p7kivZ9Cx9oFOy3W97/rsLrbs6VtItHVSYEqaxHREuAot0YXhJKVodNdh63DVNrTvLCaLV5ABnsP1NVaTjmT9bsmLimtstjL1pWYV0EQ8ZJdvnh5MqhS3mcgYvz5RcGBHUKAOiFDxUw5Cp011vc8CKqt4PZgj6ZoATFbGJD3E54IfpM/qGRkX5YwMJDbSkEdurM5XMqPFHrakTreFQmgYmdn0rnP+zGTlbgyLKppGL998iLbdLjZodah6sCWdp23lRqEzN4tJaemo5ar+2g81nD8Nr15pCUJNR2rZGmIQhIpmnygRGb9IjCzGKgka2pWeMVrN2UYb7ILprOIZUNwYKfhS9qDMdlOMeFTz3ji6xuwl05kEJO8yWfJemhMJDs95DyuNVtTaS04+Hu32ojw+AxsuFX9tI5AOs5tBq5lG8NGNIy7vSAQ4Yt3HqjeP7tI8+V1gW+4yWE2PLhWEoAFvSUj1nEnGM20X4pPNwxBwQrRxJrWuOqTAnqQMTDpUR9GtVWIww75Odj/hEFC9XCUDPtq+tv5Pa0D8goeIDdDzBdQHoZ8TjgNsDVuDb+hLxQB9eAURLc75yxbGw1emiDkDI+2M/lz+NLpoSB2HMd/Z5WQ+uM1/sT7ZSj33t+kyOE2EPMRv2n1EBnxtqmLv2jGeSAKQdt8SMBuOHIcXmH15sFF56=";

    static final String OK = "00000000", FAILED = "10000000";

    private static boolean started;

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> trades = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();

    static class Account {
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        String name, tokenNo;
        final List<JSONObject> log = new ArrayList<>();
    }

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        // the SDK's own pooled client accepts any certificate; its default client trusts only the JDK's
        BasePay.userDefaultCloseableHttpClient = false;
        HuifuStub stub = new HuifuStub();
        InetAddress here = InetAddress.getLoopbackAddress();
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
        } catch (IOException e) {
            System.out.println("HuifuStub: port 443 is held, the stand-in running there serves: " + e.getMessage());
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        https.createContext("/", ex -> stub.handle(ex, true));
        HttpServer http = HttpServer.create(new InetSocketAddress(here, HTTP_PORT), 0);
        http.createContext("/", ex -> stub.handle(ex, false));
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    /** Signs data with the gateway's key, as the gateway signs its notifications. */
    public static String sign(String data) {
        return RsaUtils.sign(data, GATEWAY_PRIVATE_KEY);
    }

    /** The folder for the statements of one date (yyyyMMdd), created when missing. */
    public static Path statementFolder(String fileDate) throws IOException {
        return Files.createDirectories(STATEMENTS.resolve(fileDate));
    }

    private static SSLContext selfSignedContext() throws Exception {
        Path store = Files.createTempDirectory("huifu-stub").resolve("tls.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=api.huifu.com", "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange ex, boolean api) throws IOException {
        try {
            if (api) {
                send(ex, 200, answer(ex), "application/json");
            } else {
                page(ex);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e), "text/plain");
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- the API

    private String answer(HttpExchange ex) throws Exception {
        JSONObject body = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject data = body.getJSONObject("data");
        JSONObject out = new JSONObject();
        try {
            if (!SYS_ID.equals(body.getString("sys_id")) || !PRODUCT_ID.equals(body.getString("product_id"))
                    || !RsaUtils.verify(JsonUtils.sort4JsonString(data.toJSONString(), 0), MERCHANT_PUBLIC_KEY, body.getString("sign"))) {
                throw new Refused("验签失败");
            }
            for (String key : new String[]{"req_seq_id", "req_date", "huifu_id"}) {
                if (data.containsKey(key)) out.put(key, data.get(key));
            }
            synchronized (this) {
                apply(ex.getRequestURI().getPath().substring(1), data, out);
            }
            out.putIfAbsent("resp_code", OK);
            out.putIfAbsent("resp_desc", "成功");
        } catch (Refused e) {
            out.put("resp_code", FAILED);
            out.put("resp_desc", e.getMessage());
        }
        JSONObject response = new JSONObject();
        response.put("data", out);
        response.put("sign", sign(JsonUtils.sort4JsonString(out.toJSONString(), 5)));
        return response.toJSONString();
    }

    private void apply(String function, JSONObject in, JSONObject out) throws IOException {
        String huifuId = in.getString("huifu_id");
        switch (function) {
            case "v2/user/basicdata/ent": {
                String id = "6666" + number();
                Account account = new Account();
                account.name = in.getString("reg_name");
                accounts.put(id, account);
                out.put("huifu_id", id);
                break;
            }
            case "v2/user/basicdata/ent/modify":
                known(huifuId).name = in.getString("reg_name");
                break;
            case "v2/user/busi/open":
            case "v2/user/busi/modify": {
                Account account = known(huifuId);
                JSONObject card = JSON.parseObject(in.getString("card_info"));
                boolean complete = card != null && notBlank(card.getString("card_no")) && notBlank(card.getString("card_name"));
                JSONObject item = new JSONObject();
                item.put("code", complete ? "S" : "F");
                item.put("msg", complete ? "结算卡绑定成功" : "结算卡号及户名不能为空");
                out.put("resp_business", new JSONArray(List.of(item)).toJSONString());
                if (complete) account.tokenNo = "10" + number();
                out.put("token_no", account.tokenNo);
                break;
            }
            case "v2/trade/acctpayment/balance/query": {
                JSONObject info = new JSONObject();
                info.put("huifu_id", huifuId);
                info.put("acct_type", "01");
                info.put("acct_stat", "N");
                info.put("balance_amt", account(huifuId).balance.toPlainString());
                info.put("avl_bal", account(huifuId).balance.toPlainString());
                info.put("frz_bal", "0.00");
                out.put("acctInfo_list", new JSONArray(List.of(info)).toJSONString());
                break;
            }
            case "v2/trade/acctpayment/acctlog/query":
                page(out, "acct_log_list", account(huifuId).log.stream()
                        .filter(l -> l.getString("acct_date").equals(in.getString("acct_date"))), in);
                break;
            case "v2/trade/acctpayment/pay": {
                BigDecimal amount = money(in.get("ord_amt"));
                List<Object[]> splits = splits(in);
                if (splits.stream().map(s -> (BigDecimal) s[1]).reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(amount) != 0) {
                    throw new Refused("分账金额与交易金额不一致");
                }
                String payer = in.getString("out_huifu_id");
                if (account(payer).balance.compareTo(amount) < 0) throw new Refused("余额不足");
                JSONObject trade = trade("ACCT_PAY", in, amount, splits, "S");
                trade.put("payer", payer);
                trade.put("remark", in.getString("remark"));
                post(payer, trade, amount.negate());
                splits.forEach(s -> post((String) s[0], trade, (BigDecimal) s[1]));
                out.put("hf_seq_id", trade.get("hf_seq_id"));
                out.put("ord_amt", amount.toPlainString());
                out.put("trans_stat", "S");
                out.put("trans_finish_time", trade.get("finish_time"));
                break;
            }
            case "v2/trade/acctpayment/pay/query": {
                JSONObject trade = trade(in.getString("org_hf_seq_id"), "ACCT_PAY", in.getString("org_req_date"));
                out.put("delay_acct_flag", "N");
                out.put("org_req_date", trade.get("req_date"));
                out.put("org_req_seq_id", trade.get("req_seq_id"));
                out.put("org_hf_seq_id", trade.get("hf_seq_id"));
                out.put("trans_finish_time", trade.get("finish_time"));
                out.put("ord_amt", trade.get("amount"));
                out.put("trans_stat", trade.get("status"));
                out.put("out_huifu_id", trade.get("payer"));
                out.put("remark", trade.getString("remark") == null ? "" : trade.get("remark"));
                break;
            }
            case "v2/trade/trans/split/query": {
                JSONObject trade = trade(in.getString("hf_seq_id"), null, null);
                boolean consume = "consume".equals(in.getString("ord_type"));
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject t : consume ? List.of(trade) : refundsOf(trade.getString("hf_seq_id"))) {
                    for (Object o : t.getJSONArray("splits")) {
                        JSONObject s = (JSONObject) o, r = new JSONObject();
                        r.put("ord_type", consume ? "consume" : "refund");
                        r.put("split_type", "realTime");
                        r.put("req_date", t.get("req_date"));
                        r.put("hf_seq_id", t.get("hf_seq_id"));
                        r.put("trans_ord_id", t.get("req_seq_id"));
                        r.put("trans_finish_time", t.get("finish_time"));
                        r.put("split_amt", s.getString("div_amt").replace("-", ""));
                        r.put("in_huifu_id", consume ? s.get("huifu_id") : trade.getOrDefault("payer", ""));
                        r.put("huifu_id", consume ? trade.getOrDefault("payer", "") : s.get("huifu_id"));
                        list.add(r);
                    }
                }
                out.put("total_size", list.size());
                out.put("split_trans_responses", JSON.toJSONString(list));
                break;
            }
            case "v2/trade/onlinepayment/banking/frontpay":
            case "v2/trade/payment/jspay": {
                boolean recharge = function.endsWith("frontpay");
                BigDecimal amount = money(in.get("trans_amt"));
                List<Object[]> splits = splits(in);
                if (splits.stream().map(s -> (BigDecimal) s[1]).reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(amount) > 0) {
                    throw new Refused("分账金额大于交易金额");
                }
                JSONObject trade = trade(recharge ? "RECHARGE" : "PAY", in, amount, splits, "P");
                out.put("hf_seq_id", trade.get("hf_seq_id"));
                out.put("trans_amt", amount.toPlainString());
                out.put("trans_stat", "P");
                if (recharge) {
                    out.put("form_url", "http://localhost:" + HTTP_PORT + "/complete/" + trade.get("hf_seq_id"));
                } else {
                    JSONObject payInfo = new JSONObject();
                    payInfo.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                    payInfo.put("nonceStr", trade.getString("hf_seq_id").substring(12));
                    payInfo.put("package", "prepay_id=" + trade.get("hf_seq_id"));
                    payInfo.put("signType", "RSA");
                    payInfo.put("paySign", sign(payInfo.getString("timeStamp") + payInfo.get("nonceStr") + payInfo.get("package")));
                    out.put("pay_info", payInfo.toJSONString());
                    out.put("resp_code", "00000100");
                    out.put("resp_desc", "交易处理中");
                }
                break;
            }
            case "v2/trade/settlement/enchashment": {
                Account account = account(huifuId);
                if (account.tokenNo == null || !account.tokenNo.equals(in.getString("token_no"))) throw new Refused("取现卡token_no无效");
                BigDecimal amount = money(in.get("cash_amt"));
                if (account.balance.compareTo(amount) < 0) throw new Refused("余额不足");
                JSONObject trade = trade("CASH", in, amount, List.of(), "P");
                trade.put("payer", huifuId);
                trade.put("fee", "D0".equals(in.getString("into_acct_date_type"))
                        ? amount.multiply(new BigDecimal("0.0002")).setScale(2, RoundingMode.HALF_UP).toPlainString() : "0.00");
                post(huifuId, trade, amount.negate());
                out.put("hf_seq_id", trade.get("hf_seq_id"));
                out.put("trans_stat", "P");
                break;
            }
            case "v2/trade/batchtranslog/query":
                page(out, "trans_log_result_list", trades.values().stream()
                        .filter(t -> "CASH".equals(t.get("kind")) && t.get("payer").equals(huifuId)
                                && t.getString("req_date").compareTo(in.getString("begin_date")) >= 0
                                && t.getString("req_date").compareTo(in.getString("end_date")) <= 0)
                        .sorted((a, b) -> a.getString("hf_seq_id").compareTo(b.getString("hf_seq_id")))
                        .map(t -> {
                            JSONObject r = new JSONObject();
                            r.put("org_hf_seq_id", t.get("hf_seq_id"));
                            r.put("org_req_date", t.get("req_date"));
                            r.put("org_req_seq_id", t.get("req_seq_id"));
                            r.put("cash_amt", t.get("amount"));
                            r.put("fee_amt", t.get("fee"));
                            r.put("trans_status", t.get("status"));
                            r.put("remark", "");
                            r.put("trans_desc", "取现");
                            r.put("batch_trans_type", "ENCHASHMENT");
                            return r;
                        }), in);
                break;
            case "v2/trade/payment/scanpay/query": {
                JSONObject trade = trade(in.getString("org_hf_seq_id"), "PAY", in.getString("org_req_date"));
                out.put("org_hf_seq_id", trade.get("hf_seq_id"));
                out.put("trans_amt", trade.get("amount"));
                out.put("trans_stat", trade.get("status"));
                out.put("acct_stat", trade.get("status"));
                out.put("acct_date", trade.get("req_date"));
                out.put("trans_time", trade.getString("finish_time").isEmpty() ? "" : trade.getString("finish_time").substring(8));
                out.put("out_trans_id", trade.getOrDefault("out_trans_id", ""));
                out.put("acct_trans_type", "PAYMENT");
                break;
            }
            case "v2/trade/payment/scanpay/refund": {
                JSONObject pay = trade(in.getString("org_hf_seq_id"), "PAY", in.getString("org_req_date"));
                BigDecimal amount = money(in.get("ord_amt")), paid = money(pay.get("amount"));
                BigDecimal refunded = refundsOf(pay.getString("hf_seq_id")).stream()
                        .map(r -> money(r.get("amount"))).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (!"S".equals(pay.get("status")) || refunded.add(amount).compareTo(paid) > 0) throw new Refused("退款金额超过可退金额");
                // each receiver gives back its share of the refund; the last one takes the rounding
                List<Object[]> splits = new ArrayList<>();
                BigDecimal left = amount;
                JSONArray paidSplits = pay.getJSONArray("splits");
                for (int i = 0; i < paidSplits.size(); i++) {
                    JSONObject s = paidSplits.getJSONObject(i);
                    BigDecimal part = i == paidSplits.size() - 1 ? left
                            : amount.multiply(money(s.get("div_amt"))).divide(paid, 2, RoundingMode.HALF_UP);
                    if (account(s.getString("huifu_id")).balance.compareTo(part) < 0) throw new Refused("余额不足");
                    splits.add(new Object[]{s.getString("huifu_id"), part.negate()});
                    left = left.subtract(part);
                }
                JSONObject refund = trade("REFUND", in, amount, splits, "S");
                refund.put("org_hf_seq_id", pay.get("hf_seq_id"));
                refund.put("payer", "");
                splits.forEach(s -> post((String) s[0], refund, (BigDecimal) s[1]));
                refundAnswer(refund, out);
                break;
            }
            case "v2/trade/payment/scanpay/refundquery":
                refundAnswer(trade(in.getString("org_hf_seq_id"), "REFUND", in.getString("org_req_date")), out);
                break;
            case "v2/trade/payment/getelectronicreceipt":
                out.put("download_url", "http://localhost:" + HTTP_PORT + "/receipt/" + trade(in.getString("org_hf_seq_id"), null, null).get("hf_seq_id"));
                break;
            case "v2/merchant/busi/bill/config":
                out.put("recon_send_flag", in.get("recon_send_flag"));
                out.put("file_type", in.get("file_type"));
                break;
            case "v2/trade/check/filequery": {
                Path folder = STATEMENTS.resolve(in.getString("file_date"));
                List<JSONObject> files = new ArrayList<>();
                if (Files.isDirectory(folder)) {
                    try (Stream<Path> csv = Files.list(folder)) {
                        for (Path file : csv.filter(p -> p.toString().endsWith(".csv")).sorted().collect(Collectors.toList())) {
                            String zip = file.getFileName().toString().replaceAll("\\.csv$", ".zip");
                            JSONObject detail = new JSONObject();
                            detail.put("download_url", "http://localhost:" + HTTP_PORT + "/files/" + folder.getFileName() + "/" + zip);
                            detail.put("file_name", zip);
                            detail.put("file_type", in.getString("file_type_query"));
                            files.add(detail);
                        }
                    }
                }
                out.put("file_details", JSON.toJSONString(files));
                break;
            }
            default:
                throw new Refused("不支持的接口：" + function);
        }
    }

    private void refundAnswer(JSONObject refund, JSONObject out) {
        out.put("hf_seq_id", refund.get("hf_seq_id"));
        out.put("org_hf_seq_id", refund.get("org_hf_seq_id"));
        out.put("ord_amt", refund.get("amount"));
        out.put("trans_stat", refund.get("status"));
        out.put("trans_date", refund.getString("finish_time").substring(0, 8));
        out.put("trans_time", refund.getString("finish_time").substring(8));
        JSONObject bunch = new JSONObject();
        bunch.put("acct_infos", refund.getJSONArray("splits").stream().map(o -> {
            JSONObject s = (JSONObject) ((JSONObject) o).clone();
            s.put("div_amt", s.getString("div_amt").replace("-", ""));
            return s;
        }).collect(Collectors.toList()));
        out.put("acct_split_bunch", bunch.toJSONString());
    }

    // ---------------------------------------------------------------- the ledger

    private Account account(String huifuId) {
        if (huifuId == null || huifuId.isEmpty()) throw new Refused("huifu_id不能为空");
        return accounts.computeIfAbsent(huifuId, id -> new Account());
    }

    private Account known(String huifuId) {
        Account account = huifuId == null ? null : accounts.get(huifuId);
        if (account == null) throw new Refused("用户不存在：" + huifuId);
        return account;
    }

    /** Twelve digits unique on this machine: the clock and a counter. */
    private String number() {
        return String.format("%08d%04d", System.currentTimeMillis() % 100000000, counter.incrementAndGet() % 10000);
    }

    private String seq() {
        return "0030STUB" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()) + String.format("%06d", counter.incrementAndGet());
    }

    private JSONObject trade(String kind, JSONObject in, BigDecimal amount, List<Object[]> splits, String status) {
        JSONObject trade = new JSONObject();
        trade.put("kind", kind);
        trade.put("hf_seq_id", seq());
        trade.put("req_seq_id", in.getString("req_seq_id"));
        trade.put("req_date", in.getString("req_date") != null ? in.getString("req_date") : now().substring(0, 8));
        trade.put("amount", amount.toPlainString());
        trade.put("status", status);
        trade.put("finish_time", "S".equals(status) ? now() : "");
        JSONArray list = new JSONArray();
        for (Object[] s : splits) {
            account((String) s[0]);
            JSONObject split = new JSONObject();
            split.put("huifu_id", s[0]);
            split.put("div_amt", ((BigDecimal) s[1]).toPlainString());
            list.add(split);
        }
        trade.put("splits", list);
        trades.put(trade.getString("hf_seq_id"), trade);
        return trade;
    }

    private JSONObject trade(String hfSeqId, String kind, String reqDate) {
        JSONObject trade = hfSeqId == null ? null : trades.get(hfSeqId);
        if (trade == null || kind != null && !kind.equals(trade.get("kind")) || reqDate != null && !reqDate.equals(trade.get("req_date"))) {
            throw new Refused("原交易不存在");
        }
        return trade;
    }

    private List<JSONObject> refundsOf(String hfSeqId) {
        return trades.values().stream().filter(t -> "REFUND".equals(t.get("kind")) && hfSeqId.equals(t.get("org_hf_seq_id")))
                .collect(Collectors.toList());
    }

    /** Moves money on one account (negative: out) and writes its account log; refuses an overdraft. */
    private void post(String huifuId, JSONObject trade, BigDecimal amount) {
        Account account = account(huifuId);
        if (account.balance.add(amount).signum() < 0) throw new Refused("余额不足");
        account.balance = account.balance.add(amount);
        JSONObject log = new JSONObject();
        String time = now();
        log.put("acct_log_id", seq());
        log.put("hf_seq_id", trade.get("hf_seq_id"));
        log.put("acct_date", time.substring(0, 8));
        log.put("trans_date_time", time);
        log.put("trans_amt", amount.abs().toPlainString());
        log.put("balance_amt", account.balance.toPlainString());
        log.put("debit_type", amount.signum() < 0 ? "D" : "C");
        log.put("acct_trans_type", trade.get("kind"));
        account.log.add(log);
    }

    private static List<Object[]> splits(JSONObject in) {
        List<Object[]> splits = new ArrayList<>();
        JSONObject bunch = JSON.parseObject(in.getString("acct_split_bunch"));
        for (Object o : bunch == null ? new JSONArray() : bunch.getJSONArray("acct_infos")) {
            JSONObject s = (JSONObject) o;
            BigDecimal amount = money(s.get("div_amt"));
            if (amount.signum() > 0) splits.add(new Object[]{s.getString("huifu_id"), amount});
        }
        return splits;
    }

    /** Writes one page (page_num from 1, page_size) of the records and its count. */
    private static void page(JSONObject out, String key, Stream<JSONObject> records, JSONObject in) {
        int size = in.getIntValue("page_size") > 0 ? in.getIntValue("page_size") : 10;
        int num = Math.max(in.getIntValue("page_num"), 1);
        List<JSONObject> page = records.skip((long) (num - 1) * size).limit(size).collect(Collectors.toList());
        out.put("result_count", page.size());
        out.put(key, JSON.toJSONString(page));
    }

    private static BigDecimal money(Object value) {
        try {
            return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Refused("金额格式错误：" + value);
        }
    }

    private static boolean notBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    // ---------------------------------------------------------------- the pages

    private void page(HttpExchange ex) throws Exception {
        String[] path = ex.getRequestURI().getPath().split("/");
        if (path.length == 3 && "complete".equals(path[1])) {
            String answer;
            synchronized (this) {
                answer = complete(trade(path[2], null, null), "fail".equals(ex.getRequestURI().getQuery()));
            }
            send(ex, 200, answer, "text/plain");
        } else if (path.length == 3 && "receipt".equals(path[1])) {
            JSONObject trade = trades.get(path[2]);
            send(ex, trade == null ? 404 : 200, trade == null ? "" : "电子回单\n" + trade.toJSONString(), "text/plain");
        } else if (path.length == 4 && "files".equals(path[1]) && Files.exists(STATEMENTS.resolve(path[2]).resolve(path[3].replaceAll("\\.zip$", ".csv")))) {
            Path csv = STATEMENTS.resolve(path[2]).resolve(path[3].replaceAll("\\.zip$", ".csv"));
            ex.sendResponseHeaders(200, 0);
            try (ZipOutputStream zip = new ZipOutputStream(ex.getResponseBody())) {
                zip.putNextEntry(new ZipEntry(csv.getFileName().toString()));
                Files.copy(csv, zip);
                zip.closeEntry();
            }
        } else {
            send(ex, 404, "", "text/plain");
        }
    }

    /**
     * Completes a pending trade (a recharge or JS pay is paid: its receivers are credited; a withdrawal
     * is paid out, or on failure given back) and answers the signed notification: for a withdrawal the
     * form body resp_code, resp_desc, sign, resp_data; else the JSON resp_code, data, sign.
     */
    private String complete(JSONObject trade, boolean fail) throws Exception {
        String kind = trade.getString("kind");
        if ("P".equals(trade.get("status"))) {
            if (!fail && !"CASH".equals(kind)) {
                for (Object o : trade.getJSONArray("splits")) {
                    post(((JSONObject) o).getString("huifu_id"), trade, money(((JSONObject) o).get("div_amt")));
                }
                trade.put("out_trans_id", "4200" + trade.getString("hf_seq_id").substring(8));
            }
            if (fail && "CASH".equals(kind)) post(trade.getString("payer"), trade, money(trade.get("amount")));
            trade.put("status", fail ? "F" : "S");
            trade.put("finish_time", now());
        }
        JSONObject data = new JSONObject();
        data.put("resp_code", OK);
        data.put("resp_desc", "S".equals(trade.get("status")) ? "交易成功" : "交易失败");
        data.put("trans_stat", trade.get("status"));
        data.put("req_seq_id", trade.get("req_seq_id"));
        data.put("hf_seq_id", trade.get("hf_seq_id"));
        data.put("req_date", trade.get("req_date"));
        data.put("trans_date", trade.getString("finish_time").substring(0, 8));
        data.put("trans_time", trade.getString("finish_time").substring(8));
        data.put("trans_amt", trade.get("amount"));
        if ("CASH".equals(kind)) {
            return "resp_code=" + OK + "&resp_desc=" + URLEncoder.encode(data.getString("resp_desc"), "UTF-8")
                    + "&sign=" + URLEncoder.encode(sign(data.toJSONString()), "UTF-8")
                    + "&resp_data=" + URLEncoder.encode(data.toJSONString(), "UTF-8");
        }
        JSONObject notice = new JSONObject();
        notice.put("resp_code", OK);
        notice.put("data", data.toJSONString());
        notice.put("sign", sign(notice.getString("data")));
        return notice.toJSONString();
    }

    static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
