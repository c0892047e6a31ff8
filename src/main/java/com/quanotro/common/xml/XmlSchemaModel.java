package com.quanotro.common.xml;

import com.quanotro.common.xml.dom.DOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The simple types of XML schemas with the type each one restricts: the named simple types the
 * schemas declare, the built-in XML Schema types, and the SDO types of the commonj.sdo namespace,
 * each derived from the XML Schema type that SDO maps it to.
 */
public class XmlSchemaModel {

    private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    private static final String SDO = "commonj.sdo";

    /** Built-in XML Schema types, each followed by the type it is derived from. */
    private static final String[] XSD_TYPES = {
        "string", "anySimpleType", "normalizedString", "string", "token", "normalizedString",
        "decimal", "anySimpleType", "integer", "decimal", "long", "integer", "int", "long", "short", "int",
        "byte", "short", "nonNegativeInteger", "integer", "positiveInteger", "nonNegativeInteger",
        "dateTime", "anySimpleType", "date", "anySimpleType", "boolean", "anySimpleType",
        "double", "anySimpleType", "float", "anySimpleType",
    };

    /** SDO types, each followed by the XML Schema type it stands for. */
    private static final String[] SDO_TYPES = {
        "String", "string", "Int", "int", "Integer", "integer", "Long", "long", "Short", "short",
        "Decimal", "decimal", "Date", "dateTime", "DateTime", "dateTime", "Boolean", "boolean",
        "Double", "double", "Float", "float",
    };

    private final Map<QName, QName> baseTypes = new HashMap<>();

    public XmlSchemaModel(List<XmlSchemaItem> schemas) {
        for (int i = 0; i < XSD_TYPES.length; i += 2) {
            baseTypes.put(new QName(XSD, XSD_TYPES[i]), new QName(XSD, XSD_TYPES[i + 1]));
        }
        for (int i = 0; i < SDO_TYPES.length; i += 2) {
            baseTypes.put(new QName(SDO, SDO_TYPES[i]), new QName(XSD, SDO_TYPES[i + 1]));
        }
        for (XmlSchemaItem schema : schemas) {
            addSimpleTypes(DOMUtil.createDocument(schema.getContent(), false, true).getDocumentElement());
        }
    }

    private void addSimpleTypes(Element schema) {
        String targetNamespace = schema.getAttribute("targetNamespace");
        NodeList simpleTypes = schema.getElementsByTagNameNS(XSD, "simpleType");
        for (int i = 0; i < simpleTypes.getLength(); i++) {
            Element simpleType = (Element) simpleTypes.item(i);
            if (simpleType.getParentNode() != schema) {
                continue;
            }
            for (Node child = simpleType.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element && XSD.equals(child.getNamespaceURI())
                        && "restriction".equals(child.getLocalName())) {
                    String base = ((Element) child).getAttribute("base");
                    int colon = base.indexOf(':');
                    String uri = child.lookupNamespaceURI(colon > 0 ? base.substring(0, colon) : null);
                    baseTypes.put(new QName(targetNamespace, simpleType.getAttribute("name")),
                            new QName(uri == null ? "" : uri, base.substring(colon + 1)));
                }
            }
        }
    }

    /**
     * @return the types the type is derived from, the nearest first, for example xs:int, xs:long,
     *         xs:integer, xs:decimal and xs:anySimpleType for the SDO type Int; empty for an
     *         unknown type
     */
    public List<QName> getBaseTypes(QName type) {
        List<QName> result = new ArrayList<>();
        for (QName base = baseTypes.get(type); base != null && !result.contains(base); base = baseTypes.get(base)) {
            result.add(base);
        }
        return result;
    }
}
