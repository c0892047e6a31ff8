package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;
import com.torsanor.util.BooleanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A base object: the table of the ORS that holds the master records of one kind of entity.
 */
public class MrmBaseObject extends MrmTable {

    private static final long serialVersionUID = 1L;

    public MrmBaseObject(ReposTableDataObject table) {
        super(table);
    }

    private final List<MrmMatchRuleSet> matchRuleSets = new ArrayList<>();

    /**
     * @return the live list of the base object's match rule sets
     */
    public List<MrmMatchRuleSet> getMatchRuleSets() {
        return matchRuleSets;
    }

    /**
     * @return the match rule set of the name, or null
     */
    public MrmMatchRuleSet findMatchRuleSetByName(String name) {
        for (MrmMatchRuleSet matchRuleSet : matchRuleSets) {
            if (StringUtils.equals(matchRuleSet.getName(), name)) {
                return matchRuleSet;
            }
        }
        return null;
    }

    private final List<MrmTable> childTables = new ArrayList<>();

    /**
     * @return the live list of the other tables of the base object (cross references, history,
     *         matches, ...)
     */
    public List<MrmTable> getChildTables() {
        return childTables;
    }

    /**
     * @param tableType the id of the table type (see TableType)
     * @return the base object itself or its table of the type and name, or null
     */
    public MrmTable findChildTableByName(int tableType, String name) {
        if (getTableType() == tableType && StringUtils.equalsIgnoreCase(getName(), name)) {
            return this;
        }
        for (MrmTable table : childTables) {
            if (table.getTableType() == tableType && StringUtils.equalsIgnoreCase(table.getName(), name)) {
                return table;
            }
        }
        return null;
    }

    /**
     * @return the cross-reference table of the base object, or null when the repository has none
     */
    public MrmTable getXrefTable() {
        return findChildTableByName(TableType.XREF.getId(), getName() + TableType.XREF.getTableSuffix());
    }

    /**
     * @return true when the records of the base object have versions over a timeline
     */
    public boolean isVersionEnabled() {
        return BooleanUtil.isTrue(getTable().getVersioningIndicator());
    }

    /**
     * @return true when the table's state management indicator is set
     */
    public boolean isStateEnabled() {
        return BooleanUtil.isTrue(getTable().getStateManagementIndicator());
    }
}
