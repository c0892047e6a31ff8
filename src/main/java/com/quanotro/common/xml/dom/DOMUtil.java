package com.quanotro.common.xml.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads XML into DOM documents.
 */
public class DOMUtil {

    /**
     * @return the namespace-aware document of the XML bytes
     * @throws IllegalArgumentException when the bytes are not well-formed XML
     */
    public static Document createDocument(byte[] xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Not an XML document: " + e.getMessage(), e);
        }
    }

    /**
     * @return the document of the XML text, parsed validating against its DTD or not, and
     *         namespace-aware or not
     * @throws IllegalArgumentException when the text is not well-formed (or, validating, valid) XML
     */
    public static Document createDocument(String xml, boolean validating, boolean namespaceAware) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            factory.setNamespaceAware(namespaceAware);
            return factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Not an XML document: " + e.getMessage(), e);
        }
    }
}
