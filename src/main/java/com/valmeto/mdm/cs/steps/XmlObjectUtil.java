package com.valmeto.mdm.cs.steps;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Turns SDO data objects into the XML documents of web-service messages and back.
 */
public final class XmlObjectUtil {

    private XmlObjectUtil() {
    }

    /**
     * @return the document of the data object, under a root element of the name in the namespace
     *         of the object's type
     */
    public static Document toDocument(HelperContext helperContext, DataObject dataObject, String rootElementName)
            throws TransformerException {
        String xml = helperContext.getXMLHelper().save(dataObject, dataObject.getType().getURI(), rootElementName);
        DOMResult result = new DOMResult();
        TransformerFactory.newInstance().newTransformer().transform(new StreamSource(new StringReader(xml)), result);
        return (Document) result.getNode();
    }

    /**
     * @return the data object of the document, of the type the helper context defines for its root
     *         element, or of an open sequenced type when it defines none
     */
    public static DataObject toXmlObject(HelperContext helperContext, Document document) throws IOException {
        return helperContext.getXMLHelper().load(new DOMSource(document), null, null).getRootObject();
    }
}
