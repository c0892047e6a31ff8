package com.torsanor.cmx.server.datalayer.migration;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * An upgrade step between two versions: it applies to a config of exactly its from-version, and
 * after its changes it stamps the root element with its to-version.
 */
public abstract class UpgradeCOConfigBase implements UpgradeCOConfig {

    private final int versionToUpgrade;

    private final int upgradedVersion;

    protected UpgradeCOConfigBase(int versionToUpgrade, int upgradedVersion) {
        this.versionToUpgrade = versionToUpgrade;
        this.upgradedVersion = upgradedVersion;
    }

    @Override
    public int versionToUpgrade() {
        return versionToUpgrade;
    }

    @Override
    public int upgradedVersion() {
        return upgradedVersion;
    }

    @Override
    public boolean shouldUpgrade(int currentVersion) {
        return currentVersion == versionToUpgrade;
    }

    @Override
    public void upgrade(Document document) throws XPathExpressionException {
        upgradeContent(document);
        document.getDocumentElement().setAttribute("version", String.valueOf(upgradedVersion));
    }

    /**
     * Makes the changes of this step, other than the version.
     */
    protected abstract void upgradeContent(Document document) throws XPathExpressionException;
}
