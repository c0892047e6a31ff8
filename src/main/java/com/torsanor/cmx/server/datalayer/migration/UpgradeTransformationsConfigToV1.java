package com.torsanor.cmx.server.datalayer.migration;

import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.ViewConfig;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * Upgrades a transformation config written before configs had a version to version 1. The
 * mappings of such a config already name their CO and view as version 1 does, so the ORS's CO and
 * view configs, which the caller gives, hold nothing the upgrade has to add.
 */
public class UpgradeTransformationsConfigToV1 {

    public UpgradeTransformationsConfigToV1(COConfig coConfig, ViewConfig viewConfig) {
    }

    /**
     * Its content is that of version 1, so the upgrade stamps the version.
     *
     * @return the upgraded document
     */
    public Document upgrade(Document document) throws XPathExpressionException {
        document.getDocumentElement().setAttribute("version", "1");
        return document;
    }
}
