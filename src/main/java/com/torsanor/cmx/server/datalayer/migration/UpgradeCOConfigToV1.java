package com.torsanor.cmx.server.datalayer.migration;

import org.w3c.dom.Document;

/**
 * Upgrades a CO config written before configs had a version: its content is that of version 1,
 * which only stamps the version.
 */
public class UpgradeCOConfigToV1 extends UpgradeCOConfigBase {

    public UpgradeCOConfigToV1() {
        super(0, 1);
    }

    @Override
    protected void upgradeContent(Document document) {
        // version 1 only adds the version stamp
    }
}
