/*
 * Each call builds a new DOM, fills it through the cached JAXB contexts of XmlConverter, decodes
 * the configured key, signs, and returns the serialized text. No state is kept between calls apart
 * from the injected key string.
 */
package com.alneza.service.wangshang.handle;

import com.alneza.common.exception.CrmebException;
import com.alneza.service.wangshang.api.domain.RequestHead;
import com.alneza.service.wangshang.api.domain.RespInfo;
import com.alneza.service.wangshang.api.internal.parser.xml.XmlConverter;

import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 网商银行通知回执：document/response 带回请求报文头，body 中 RespInfo 给出处理结果，
 * 整个报文用商户私钥做 XML 签名（RSA-SHA256，enveloped）
 */
@Component
public class CommomRequstHandle {

    /** 商户 RSA 私钥，PKCS#8 的 Base64 */
    @Value("${mybank.merchant-private-key:}")
    private String merchantPrivateKey;

    /**
     * Throws CrmebException before any XML work when no key is configured. Because the property's
     * default is empty, a missing setting ends up here instead of failing at startup.
     */
    public String getSignResult(boolean success, RequestHead head) throws Exception {
        if (StringUtils.isBlank(merchantPrivateKey)) {
            throw new CrmebException("网商银行商户私钥未配置");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        Element document = doc.createElement("document");
        doc.appendChild(document);
        Element response = doc.createElement("response");
        // The empty reference URI below signs the whole document, not only the element that
        // carries this id.
        response.setAttribute("id", "response");
        document.appendChild(response);
        // Marshalling into the element appends head as a child of response, so head comes before
        // body.
        XmlConverter.getInstance().getContext(RequestHead.class).createMarshaller().marshal(head, response);
        Element body = doc.createElement("body");
        response.appendChild(body);
        RespInfo respInfo = new RespInfo();
        respInfo.setResultStatus(success ? "S" : "F");
        respInfo.setResultCode(success ? "0000" : "9999");
        respInfo.setResultMsg(success ? "处理成功" : "处理失败");
        XmlConverter.getInstance().getContext(RespInfo.class).createMarshaller().marshal(respInfo, body);

        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(merchantPrivateKey)));
        XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
        // The empty URI together with the enveloped transform makes the SHA-256 digest cover the
        // whole document except the Signature element, which is what lets the signature sit inside
        // the data it signs.
        Reference reference = signatureFactory.newReference("", signatureFactory.newDigestMethod(DigestMethod.SHA256, null),
                Collections.singletonList(signatureFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        SignedInfo signedInfo = signatureFactory.newSignedInfo(
                signatureFactory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                signatureFactory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(reference));
        // The Signature is appended as the last child of document, after response. This step must
        // follow all content building, because any later change would break the digest.
        signatureFactory.newXMLSignature(signedInfo, null).sign(new DOMSignContext(key, document));

        StringWriter writer = new StringWriter();
        // The default transformer adds no indentation; whitespace added after signing would change
        // the canonical form and invalidate the signature.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }
}
