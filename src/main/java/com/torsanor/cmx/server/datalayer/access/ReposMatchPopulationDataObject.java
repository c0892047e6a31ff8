package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_MATCH_POPULATION: a match population, the name and key settings of the
 * population whose names and addresses match rules compare, and whether it is enabled.
 */
public class ReposMatchPopulationDataObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposMatchPopulationDataObject() {
        super("ROWID_MATCH_POPULATION");
    }

    public String getName() {
        return getString("POPULATION_NAME");
    }

    public void setName(String value) {
        set("POPULATION_NAME", value);
    }

    public Integer getEnabledIndicator() {
        return getInteger("ENABLED_IND");
    }

    public void setEnabledIndicator(Integer value) {
        set("ENABLED_IND", value);
    }

    public String getSettingsXml() {
        return getString("SETTINGS_XML");
    }

    public void setSettingsXml(String value) {
        set("SETTINGS_XML", value);
    }
}
