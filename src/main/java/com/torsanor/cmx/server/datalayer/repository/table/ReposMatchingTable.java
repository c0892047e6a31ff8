/*
 * Holds the match columns, match path components and match rule sets of one base object or XO, as
 * read from the ORS's repository. Each loader empties its list and then refills it, so a reload
 * replaces the entries instead of adding to them. The getters return these lists themselves, which
 * stay empty until their loader runs. Match columns and path components are picked out of the
 * whole repository by comparing their owner rowid with the top object's rowid. Rule sets come from
 * the parent table, which loadMatchRuleSets reads first if it has not been read yet.
 */
package com.torsanor.cmx.server.datalayer.repository.table;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchColumn;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchPathComponent;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchRuleSet;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchPathComponent;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The match table of a base object or XO (its parent table): the match columns, match path
 * components and match rule sets of the parent, each list read from the ORS's repository by its
 * loader.
 */
public class ReposMatchingTable implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The object whose rowid filters every loader; it is set once, at construction.
     */
    private final ReposTopObject topObject;

    /**
     * Null until loadParentTable runs; it then holds whatever the repository returns for the
     * rowid, which may be null or a table that is no base object.
     */
    private ReposTable parentTable;

    private final List<ReposMatchColumn> matchColumns = new ArrayList<>();

    private final List<ReposMatchPathComponent> matchPathComponents = new ArrayList<>();

    private final List<ReposMatchRuleSet> matchRuleSets = new ArrayList<>();

    public ReposMatchingTable(ReposTopObject topObject) {
        this.topObject = topObject;
    }

    public void loadMatchColumns(ConnectionData connectionData) throws ReposException {
        matchColumns.clear();
        for (MrmMatchColumn column : MetaDataUtils.getMrmRepository(connectionData).getMatchColumns()) {
            if (isTopObject(column.getDataObject().getTableRowId())) {
                matchColumns.add(new ReposMatchColumn(column));
            }
        }
    }

    public void loadMatchPathComponents(ConnectionData connectionData) throws ReposException {
        matchPathComponents.clear();
        for (MrmMatchPathComponent component : MetaDataUtils.getMrmRepository(connectionData).getMatchPathComponents()) {
            if (isTopObject(component.getOwnerTableId())) {
                matchPathComponents.add(new ReposMatchPathComponent(component));
            }
        }
    }

    /**
     * Reads the parent table again from the repository.
     */
    public void loadParentTable(ConnectionData connectionData) throws ReposException {
        parentTable = ReposTable.getTableByRowId(connectionData, topObject.getRowid());
    }

    /**
     * Reads the rule sets of the parent table; a parent that is no base object has none.
     */
    public void loadMatchRuleSets(ConnectionData connectionData) throws ReposException {
        // The parent is read only once here and reused by later calls, so call loadParentTable to
        // pick up changes in the repository.
        if (parentTable == null) {
            loadParentTable(connectionData);
        }
        matchRuleSets.clear();
        // An XO, a plain table or a null parent leaves the list empty.
        if (parentTable instanceof ReposBaseObject) {
            MrmBaseObject baseObject = ((ReposBaseObject) parentTable).getMrmBaseObject();
            for (MrmMatchRuleSet ruleSet : baseObject.getMatchRuleSets()) {
                matchRuleSets.add(new ReposMatchRuleSet(ruleSet));
            }
        }
    }

    public List<ReposMatchColumn> getMatchColumns() {
        return matchColumns;
    }

    public List<ReposMatchRuleSet> getMatchRuleSets() {
        return matchRuleSets;
    }

    /**
     * @return the loaded path component of the rowid, or null
     */
    public ReposMatchPathComponent findMatchPathComponentById(String rowid) {
        // Searches only what loadMatchPathComponents collected, so it returns null before that
        // loader has run.
        for (ReposMatchPathComponent component : matchPathComponents) {
            if (sameRowid(component.getRowid(), rowid)) {
                return component;
            }
        }
        return null;
    }

    private boolean isTopObject(String rowid) {
        return sameRowid(topObject.getRowid(), rowid);
    }

    /**
     * A null on either side never matches, not even two nulls; otherwise both are trimmed, so "R1
     * " and " R1" count as the same rowid.
     */
    private static boolean sameRowid(String rowid1, String rowid2) {
        return rowid1 != null && rowid2 != null && rowid1.trim().equals(rowid2.trim());
    }
}
