package com.torsanor.cmx.server.datalayer.repository.table;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.util.BooleanUtil;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

/**
 * A table that is matched on its own, a base object or an XO, with its match settings and the
 * match table that holds its match columns and rules.
 */
public abstract class ReposTopObject extends ReposTable {

    private static final long serialVersionUID = 1L;

    private ReposMatchingTable matchingTable;

    protected ReposTopObject(MrmTable table) {
        super(table);
    }

    public String getMatchPopulation() {
        return getMetaData().getMatchPopulation();
    }

    public boolean getMatchOnlyOnceIndicator() {
        return BooleanUtil.isTrue(getMetaData().getMatchOnlyOnceIndicator());
    }

    public boolean getMatchLessThanIndicator() {
        return BooleanUtil.isTrue(getMetaData().getMatchLessThanIndicator());
    }

    public int getMatchDynamicAnalysis() {
        return intValue(getMetaData().getDynamicMatchAnalysisThreshold());
    }

    public int getMaxElapsedMatchMinutes() {
        return intValue(getMetaData().getMaxElapsedMatchMinutes());
    }

    private static int intValue(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Makes the match table of this table; its loaders read the match columns, path and rule sets.
     */
    public void loadMatchingTable(ConnectionData connectionData) {
        matchingTable = new ReposMatchingTable(this);
    }

    public ReposMatchingTable getMatchingTable() {
        return matchingTable;
    }
}
