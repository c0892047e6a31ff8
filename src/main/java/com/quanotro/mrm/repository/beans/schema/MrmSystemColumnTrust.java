package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.sif.message.TrustSetting;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The trust settings of one trusted column for each source system that has some, from
 * C_REPOS_SYSTEM_COLUMN_TRUST.
 */
public class MrmSystemColumnTrust implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String rowidColumn;

    private String columnName;

    private final Map<String, TrustSetting> settingsBySystem = new LinkedHashMap<>();

    public MrmSystemColumnTrust(String rowidColumn) {
        this.rowidColumn = rowidColumn;
    }

    public String getRowidColumn() {
        return rowidColumn;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * @return the settings by the rowid of their system, without padding blanks
     */
    public Map<String, TrustSetting> getSettingsBySystem() {
        return settingsBySystem;
    }

    /**
     * @return the settings of the system; for a system without settings of its own that is the
     *         administration system, those with the highest maximum trust (the console is as trusted
     *         as the most trusted source); null otherwise
     */
    public TrustSetting getTrustSetting(String rowidSystem, boolean adminSystem) {
        TrustSetting setting = rowidSystem == null ? null : settingsBySystem.get(rowidSystem.trim());
        if (setting == null && adminSystem) {
            for (TrustSetting candidate : settingsBySystem.values()) {
                if (setting == null || candidate.getMaximumTrust() > setting.getMaximumTrust()) {
                    setting = candidate;
                }
            }
        }
        return setting;
    }
}
