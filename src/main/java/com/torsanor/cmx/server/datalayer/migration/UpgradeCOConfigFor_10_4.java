package com.torsanor.cmx.server.datalayer.migration;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DirectionElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Upgrades a version 1 CO config to the 10.4 form, version 2: a relationship no longer says
 * whether it is bidirectional but gives its direction, BI_DIRECTIONAL for a bidirectional one and
 * ENTITY_1_TO_ENTITY_2 otherwise.
 */
public class UpgradeCOConfigFor_10_4 extends UpgradeCOConfigBase {

    private static final String BIDIRECTIONAL = "bidirectional";

    private static final String DIRECTION = "direction";

    public UpgradeCOConfigFor_10_4() {
        super(1, 2);
    }

    @Override
    protected void upgradeContent(Document document) {
        NodeList relationships = document.getElementsByTagNameNS("*", "relationship");
        for (int i = 0; i < relationships.getLength(); i++) {
            Element relationship = (Element) relationships.item(i);
            if (!relationship.hasAttribute(DIRECTION)) {
                boolean bidirectional = Boolean.parseBoolean(relationship.getAttribute(BIDIRECTIONAL));
                relationship.setAttribute(DIRECTION, bidirectional ? DirectionElement.BI_DIRECTIONAL.name()
                        : DirectionElement.ENTITY_1_TO_ENTITY_2.name());
            }
            relationship.removeAttribute(BIDIRECTIONAL);
        }
    }
}
