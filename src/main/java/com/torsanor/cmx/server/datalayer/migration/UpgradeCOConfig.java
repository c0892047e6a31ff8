package com.torsanor.cmx.server.datalayer.migration;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * One step of the upgrade of a stored CO config from one version to the next.
 */
public interface UpgradeCOConfig {

    /**
     * @return the version this step upgrades from
     */
    int versionToUpgrade();

    /**
     * @return the version this step upgrades to
     */
    int upgradedVersion();

    /**
     * @return true when a config of the version needs this step
     */
    boolean shouldUpgrade(int currentVersion);

    /**
     * Changes the config document in place to the upgraded version.
     */
    void upgrade(Document document) throws XPathExpressionException;
}
