package com.alneza.service;

import cn.hutool.core.util.IdUtil;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.system.TransactionLog;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.service.TransactionLogService;
import com.alneza.service.wangshang.notify.service.MybankNotifyService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The MyBank notification handlers, fed XML documents; the replies are checked against the merchant's public key.
 */
@SpringBootTest
class MybankNotifyTest {

    @Value("${mybank.merchant-private-key}")
    private String merchantPrivateKey;
    @Autowired
    private ApplicationContext context;
    @Autowired
    private HuifuWalletTradeDao huifuWalletTradeDao;
    @Autowired
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;
    @Autowired
    private TransactionLogService transactionLogService;

    private static String document(String function, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><request id=\"request\"><head><Version>1.0.0</Version>"
                + "<Appid>app1</Appid><Function>" + function + "</Function><ReqTime>20260101120000</ReqTime>"
                + "<ReqMsgId>" + IdUtil.simpleUUID() + "</ReqMsgId><InputCharset>UTF-8</InputCharset><SignType>RSA</SignType></head>"
                + "<body>" + body + "</body></request></document>";
    }

    private String handle(String bean, String function, String body) throws Exception {
        String xml = document(function, body);
        String reply = context.getBean(bean, MybankNotifyService.class).notifyHandle(xml, function);
        TransactionLog log = transactionLogService.lambdaQuery().eq(TransactionLog::getRequest, xml).one();
        assertEquals(reply, log.getResponse());
        assertEquals("WANGSHANG", log.getPayChannel());
        return reply;
    }

    /** Checks the signature with the merchant's public key and the echoed head, and returns the ResultStatus. */
    private String resultStatus(String reply, String function) throws Exception {
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(merchantPrivateKey)));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
        Element signature = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
        DOMValidateContext validateContext = new DOMValidateContext(publicKey, signature);
        assertTrue(signatureFactory.unmarshalXMLSignature(validateContext).validate(validateContext));
        assertEquals(function, doc.getElementsByTagName("Function").item(0).getTextContent());
        return doc.getElementsByTagName("ResultStatus").item(0).getTextContent();
    }

    private HuifuWalletTrade trade() {
        HuifuWalletTrade trade = new HuifuWalletTrade().setUniId(IdUtil.simpleUUID()).setHfSeqId(IdUtil.simpleUUID())
                .setReqSeqId(IdUtil.simpleUUID()).setTradeStatus("0").setPayChannel("WANGSHANG");
        huifuWalletTradeDao.insert(trade);
        return trade;
    }

    private String withhold(String operateNo, String status, String extra) throws Exception {
        String function = "ant.mybank.bkcloudfunds.protocol.withhold.result.notify";
        return resultStatus(handle("bkcloudfundsProtocolWithholdResultNotifyService", function,
                "<OperateNo>" + operateNo + "</OperateNo><Status>" + status + "</Status>" + extra), function);
    }

    @Test
    void withholdResultMarksTheTradeSucceeded() throws Exception {
        HuifuWalletTrade trade = trade();
        assertEquals("S", withhold(trade.getHfSeqId(), "SUCCESS", "<OrderNo>WS001</OrderNo><FinishDate>20260102030405</FinishDate>"));
        HuifuWalletTrade stored = huifuWalletTradeDao.selectById(trade.getId());
        assertEquals("1", stored.getTradeStatus());
        assertEquals("WS001", stored.getOrderNo());
        assertEquals("2026-01-02 03:04:05", stored.getTransFinishTime());
    }

    @Test
    void failedWithholdKeepsTheErrorAndUnknownTradesAreAnsweredF() throws Exception {
        HuifuWalletTrade trade = trade();
        assertEquals("S", withhold(trade.getHfSeqId(), "FAIL", "<ErrorDesc>余额不足</ErrorDesc>"));
        HuifuWalletTrade stored = huifuWalletTradeDao.selectById(trade.getId());
        assertEquals("2", stored.getTradeStatus());
        assertEquals("余额不足", stored.getErrorMsg());
        assertNull(stored.getOrderNo());
        assertNull(stored.getTransFinishTime());

        assertEquals("F", withhold(IdUtil.simpleUUID(), "SUCCESS", ""));
    }

    @Test
    void repeatedWithholdResultLeavesTheTradeAlone() throws Exception {
        HuifuWalletTrade trade = trade();
        huifuWalletAccountDetailDao.insert(new HuifuWalletAccountDetail().setUniId(trade.getUniId()).setTradeFlowNo(trade.getReqSeqId()));
        assertEquals("S", withhold(trade.getHfSeqId(), "SUCCESS", "<OrderNo>WS002</OrderNo>"));
        HuifuWalletTrade stored = huifuWalletTradeDao.selectById(trade.getId());
        assertEquals("0", stored.getTradeStatus());
        assertNull(stored.getOrderNo());
    }

    @Test
    void statementApplyResultIsAcknowledged() throws Exception {
        String function = "ant.mybank.bkmbp.stmt.apply.result.common.notify";
        assertEquals("S", resultStatus(handle("bkmbpStmtApplyResultCommonNotifyService", function, "<Status>SUCCESS</Status>"), function));
    }

    @Test
    void withholdRefundResultIsAcknowledged() throws Exception {
        String function = "ant.mybank.bkcloudfunds.protocol.withhold.refund.result.notify";
        assertEquals("S", resultStatus(handle("ProtocolWithholdRefundResultNotify", function,
                "<RefundOrderNo>R1</RefundOrderNo><RefundAmount>100</RefundAmount><Status>SUCCESS</Status>"), function));
    }
}
