/*
 * Turns bank XML text into the JAXB classes through one shared singleton. The same cached contexts
 * also give the receipt builder its marshallers, so parsing and writing both reuse one context per
 * class.
 */
package com.alneza.service.wangshang.api.internal.parser.xml;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * 网商银行 XML 报文转对象（JAXB），每个类型的 JAXBContext 只建一次
 */
public class XmlConverter {

    private static final XmlConverter INSTANCE = new XmlConverter();

    private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<>();

    public static XmlConverter getInstance() {
        return INSTANCE;
    }

    public JAXBContext getContext(Class<?> type) throws JAXBException {
        JAXBContext context = contexts.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            contexts.put(type, context);
        }
        return context;
    }

    public <T> T toResponse(String xml, Class<T> type) throws JAXBException {
        // A new Unmarshaller is made per call because unmarshallers are not thread-safe, while
        // contexts are. The cast throws ClassCastException if the root element maps to a different
        // class.
        return type.cast(getContext(type).createUnmarshaller().unmarshal(new StringReader(xml)));
    }
}
