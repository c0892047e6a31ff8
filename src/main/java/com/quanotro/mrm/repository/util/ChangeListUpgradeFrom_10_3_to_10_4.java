/*
 * Upgrades a change-list DOM document to version 10.4 by writing a direction value into each
 * add-relationship change element. upgrade reads the root's version attribute and stops early if
 * the helper reports the document as already at 10.4. Otherwise convertRelationships finds the
 * matching elements, using the root's namespace prefix when it has one, and convertRelationship
 * reads each element's children through DirectionInfo before writing the direction name. The
 * version attribute is set only after every element has been converted.
 */
package com.quanotro.mrm.repository.util;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DirectionElement;
import com.quanotro.mrm.repository.change.co.AddCORelationship;

import java.util.Optional;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChangeListUpgradeFrom_10_3_to_10_4 {

    public static final String VERSION = "version";
    /**
     * The element name to match is taken from the change class's own id rather than from a
     * literal.
     */
    public static final String ADD_RELATIONSHIP = new AddCORelationship().getChangeId();

    private static final Logger LOGGER = Logger.getLogger(ChangeListUpgradeFrom_10_3_to_10_4.class);

    Document upgrade(Document doc){

        if (doc == null) {
            return null;
        }

        Element root = doc.getDocumentElement();
        if (root == null) {
            return doc;
        }

        String version = root.getAttribute(VERSION);
        LOGGER.info("upgrade change list from "+version+" to 10.4");
        if (alreadyUgraded(version)) {
            return doc;
        }

        doc = convertRelationships(doc);

        // Stamping the version marks the document as 10.4 for later version checks.
        doc.getDocumentElement().setAttribute(VERSION, "10.4");

        return doc;
    }


    static boolean alreadyUgraded(String version){
        return CoRealtionshipsAddDirectionHelper.alreadyUgraded(version, "10.4");
    }


    private Document convertRelationships(Document document) {
        Element documentElement = document.getDocumentElement();
        String prefix = CoRealtionshipsAddDirectionHelper.getNamePrefix(documentElement);
        // With a prefix of "ns" the lookup name becomes "ns:" followed by ADD_RELATIONSHIP; a
        // blank prefix uses the bare id.
        String name = StringUtils.isBlank(prefix) ? ADD_RELATIONSHIP : prefix + ":" + ADD_RELATIONSHIP;
        NodeList nodeList = document.getDocumentElement().getElementsByTagName(name);
        for (int i = 0; i < nodeList.getLength(); i++) {
            convertRelationship(nodeList.item(i));
        }
        return document;
    }

    private void convertRelationship(Node node){
        DirectionInfo info = new DirectionInfo(node);
        Node direction = info.getDirection().orElse(null);
        // The helper decides whether to write anything; a change with no direction child reaches
        // it as null.
        if (CoRealtionshipsAddDirectionHelper.shouldModifyDirection(direction)){
            // If BooleanUtils reads the bidirectional text as true the result is BI_DIRECTIONAL;
            // any other value, or no bidirectional child at all, gives ENTITY_1_TO_ENTITY_2.
            String directionName = info.isBiDirectional() ? DirectionElement.BI_DIRECTIONAL.name() : DirectionElement.ENTITY_1_TO_ENTITY_2.name();
            if (direction == null) {
                Element element = node.getOwnerDocument().createElement("direction");
                node.appendChild(element);
                direction = element;
            }
            direction.setTextContent(directionName);
        }
    }

    /**
     * Scans only the direct children of one change element; when a name appears more than once,
     * the last such child wins.
     */
    private static class DirectionInfo{

        private Optional<Node> biDirectional;
        private Optional<Node> direction;

        private DirectionInfo(Node node) {
            this.biDirectional = Optional.empty();
            this.direction = Optional.empty();
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                Node child =node.getChildNodes().item(i);
                if ("bidirectional".equals(child.getNodeName())){
                    // Keeps the first child of the bidirectional element, normally its text node,
                    // so that isBiDirectional can read its node value.
                    this.biDirectional = Optional.ofNullable(child.getFirstChild());
                }
                if ("direction".equals(child.getNodeName())){
                    this.direction = Optional.ofNullable(child);
                }
            }
        }

        public boolean isBiDirectional(){
            return this.biDirectional.isPresent() && BooleanUtils.toBoolean(this.biDirectional.get().getNodeValue());
        }

        public Optional<Node> getBiDirectional() {
            return biDirectional;
        }

        public Optional<Node> getDirection() {
            return direction;
        }
    }
}
