/*
 * Loads the cross-reference rows for the child records reached from a root record and groups them
 * by parent and child rowid. load first gets parent-child rowid pairs from getIds, which gives a
 * fixed ROOT pair for the root node and runs a SQL subquery otherwise. It then loads XREF and
 * control rows through DataLoader, using decision options taken from the params. When only
 * contributors are asked for, it also runs the trust calculation to find the winning xrefs. All
 * four setters must be called before load.
 */
package com.valmeto.mdm.cs.steps.provider;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.valmeto.mdm.api.CtlOtsAwareBvtProcessor;
import com.valmeto.mdm.boc.CtlRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.bvt.DefaultBvtProcessor;
import com.valmeto.mdm.bvt.TrustWinner;
import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.DataDecision;
import com.valmeto.mdm.cs.util.DataLoadAndShowDecision;
import com.valmeto.mdm.cs.util.DataLoader;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.sif.message.HubStateIndicator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.ListUtils;
import org.apache.log4j.Logger;

public class XrefDao {
    /**
     * Holds one xref: its rowid, its source system rowid, its source last update date and whether
     * it won trust for at least one column. Equality and hashing use all four fields, so the same
     * rowid with a different contribute flag counts as a different set element.
     */
    static class Xref {
        final String xrefRowId;
        final String systemId;
        final Date srcLUD;
        final boolean contribute;

        /**
         * The three-argument form marks the xref as contributing.
         */
        public Xref(String xrefRowId, String systemId, Date srcLUD) {
            this(xrefRowId, systemId, srcLUD, true);
        }

        public Xref(
                String xrefRowId,
                String systemId,
                Date srcLUD,
                boolean contribute
        ) {
            this.xrefRowId = xrefRowId;
            this.systemId = systemId;
            this.srcLUD = srcLUD;
            this.contribute = contribute;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Xref xref = (Xref) o;
            return contribute == xref.contribute &&
                    Objects.equals(xrefRowId, xref.xrefRowId) &&
                    Objects.equals(systemId, xref.systemId) &&
                    Objects.equals(srcLUD, xref.srcLUD);
        }

        @Override
        public int hashCode() {
            return Objects.hash(xrefRowId, systemId, srcLUD, contribute);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(XrefDao.class);
    /**
     * This is the alias of the parent rowid column in the getIds query, read back from each result
     * row.
     */
    protected static final String PARENT = "PARENT";
    protected static final String ROWID_OBJECT = "ROWID_OBJECT";

    private ConnectionData connectionData;
    private MrmRepository mrmRepository;
    private GetSourceSystemProviderParams params;
    private StepContext stepContext;

    public void setConnectionData(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    public void setMrmRepository(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    public void setParams(GetSourceSystemProviderParams params) {
        this.params = params;
    }

    public void setStepContext(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * Returns a table keyed by parent rowid, then child rowid, whose cell holds that child's
     * xrefs. A child with several parents gets the same set under each parent. For example, pairs
     * (P1,C1) and (P2,C1) with two xrefs for C1 give cells (P1,C1) and (P2,C1), each holding both
     * xrefs.
     */
    public Table<String, String, Set<Xref>> load(Simple simple, CoFilterNode filterNode) throws
            DataAccessException, StepException {
        ParenChildRefHolder rowIds = getIds(simple);
        HubObject hubObject = simple.getHubObject();
        String boName = hubObject.getUid().getName();
        MrmBaseObject bo = mrmRepository.findBaseObjectByName(boName);

        DataLoader dataLoader = new DataLoader(stepContext);

        List<String> options = getDataDecisionOptions();
        DataDecision decision = new DataLoadAndShowDecision(stepContext, boName).setOptions(options);
        dataLoader.setCoFilterNode(filterNode).setDataDecision(decision);

        // Data is loaded once, for the union of child rowids across all parents, and comes back
        // keyed by table type and child rowid.
        Table<TableType, String, List<? extends Row>> data = dataLoader.loadData(
                bo,
                Sets.newHashSet(rowIds.getChildrenRowids())
        );

        ImmutableTable.Builder<String, String, Set<Xref>> resultBuilder = new ImmutableTable.Builder<>();

        // Only the child rowids present in the loaded data are visited, so a child with no loaded
        // rows gets no cell.
        for (String rowIdObject : data.columnKeySet()) {
            // A child with no XREF cell gets an empty list instead of the null that Table.get
            // returns.
            final List<XrefRow> xrefRows = data.contains(TableType.XREF, rowIdObject)
                    ? (List<XrefRow>) data.get(TableType.XREF, rowIdObject) : Collections.<XrefRow>emptyList();
            // Control rows go on as returned, which is null when the child has no CONTROL cell.
            final List<CtlRow> ctlRows = (List<CtlRow>) data.get(TableType.CONTROL, rowIdObject);

            List<TrustWinner> winners = calculateWinners(bo, xrefRows, ctlRows);

            // Winners are indexed by xref rowid string so each xref row below can test membership.
            // An xref that wins several columns is still a single key.
            ImmutableListMultimap<String, TrustWinner> winnerMap = Multimaps.index(
                    winners,
                    new Function<TrustWinner, String>() {
                        @Override
                        public String apply(TrustWinner input) {
                            return input.getXref().getRowidXref().toString();
                        }
                    }
            );
            ImmutableSet.Builder<Xref> xrefBuilder = new ImmutableSet.Builder<>();

            for (XrefRow xrefRow : xrefRows) {
                final String xrefRowId = xrefRow.getRowidXref().toString();
                // When contributorsOnly is off, the winners list is empty, so every xref is marked
                // as not contributing.
                boolean contribute = winnerMap.containsKey(xrefRowId);

                if (!contribute && params.isContributorsOnly()) {
                    continue;
                }

                final Timestamp srcLUD = xrefRow.getSourceLastUpdateDate();
                xrefBuilder.add(new Xref(xrefRowId, xrefRow.getRowidSystem(), srcLUD, contribute));
            }

            // build is called once for each parent, and each call returns a set with the same
            // elements.
            for (String parentRowid : rowIds.getParentRowids(rowIdObject)) {
                resultBuilder.put(parentRowid, rowIdObject, xrefBuilder.build());
            }
        }
        return resultBuilder.build();
    }

    /**
     * Runs the best-version trust calculation only when contributorsOnly is set and returns an
     * empty list otherwise. Trust settings come from the base object's non-system columns, and the
     * processor also receives the xref table and the control rows.
     */
    private List<TrustWinner> calculateWinners(MrmBaseObject bo, List<XrefRow> xrefRows, List<CtlRow> ctlRows) {
        List<TrustWinner> winners = ListUtils.EMPTY_LIST;

        if (params.isContributorsOnly()) {
            Map<String, MrmSystemColumnTrust> trustSettingsForColumns = MetaDataUtils.getTrustSettingsForColumns(
                    mrmRepository,
                    bo.getNonSystemColumns()
            );
            DefaultBvtProcessor bvt = new CtlOtsAwareBvtProcessor(
                    trustSettingsForColumns,
                    bo,
                    bo.getXrefTable(),
                    false,
                    ctlRows
            );
            // Collects the names of non-system columns whose merge-update null-allow indicator is
            // true; they go to the processor together with the xref rows.
            Set<String> nullUpdatableColumnList = new HashSet<>();
            for (MrmColumn mrmColumn : bo.getNonSystemColumns()) {
                if (BooleanUtil.isTrue(mrmColumn.getColumn().getMergeUpdateNullAllowIndicator())) {
                    nullUpdatableColumnList.add(mrmColumn.getName());
                }
            }
            bvt.setNullUpdatableColumns(
                    nullUpdatableColumnList,
                    xrefRows
            );
            winners = bvt.calculateTrustWinners(xrefRows, null);
        }
        return winners;
    }

    /**
     * Maps the params to load option names. contributorsOnly overrides the record states and asks
     * only for contributing xrefs. Otherwise each ACTIVE, PENDING or DELETED state adds its
     * option, and any other state adds nothing. For example, states {ACTIVE, DELETED} give XREF
     * and DELETED_XREF, in the set's iteration order.
     */
    private List<String> getDataDecisionOptions() {
        List<String> result = new ArrayList<>();

        if (params.isContributorsOnly()) {
            result.add("CONTRIBUTING_XREF");
        } else {
            Set<HubStateIndicator> recordStates = params.getRecordStates();
            for (HubStateIndicator recordState : recordStates) {
                if (HubStateIndicator.ACTIVE.equals(recordState)) {
                    result.add("XREF");
                } else if (HubStateIndicator.PENDING.equals(recordState)) {
                    result.add("PENDING_XREF");
                } else if (HubStateIndicator.DELETED.equals(recordState)) {
                    result.add("DELETED_XREF");
                }
            }
        }
        return result;
    }

    /**
     * Keeps each parent rowid with the set of its child rowids; the map's keys are parent rowids.
     */
    private static class ParenChildRefHolder {
        private Map<String, Set<String>> childrenToParents = new HashMap<>();

        /**
         * Adds one parent-child pair and returns the holder so calls can be chained. A duplicate
         * pair collapses into the existing entry.
         */
        ParenChildRefHolder addRel(String parentRowid, String childRowid) {
            Set<String> cIds = childrenToParents.get(parentRowid);
            if (cIds == null) {
                cIds = new HashSet<>();
                childrenToParents.put(parentRowid, cIds);
            }
            cIds.add(childRowid);
            return this;
        }

        /**
         * Does the reverse lookup by scanning every parent entry, so the cost grows with the
         * number of parents. An unknown child gives an empty set.
         */
        Set<String> getParentRowids(String childRowid) {
            final Set<String> parents = new HashSet<>();

            for (Map.Entry<String, Set<String>> entry : childrenToParents.entrySet()) {
                if (entry.getValue().contains(childRowid)) {
                    parents.add(entry.getKey());
                }
            }
            return parents;
        }

        /**
         * For an unknown parent the map returns null, which Collections.unmodifiableSet rejects
         * with NullPointerException.
         */
        Set<String> getChildrenRowids(String parentRowid) {
            return Collections.unmodifiableSet(childrenToParents.get(parentRowid));
        }

        /**
         * Builds the union of children over all parents; a child shared by several parents appears
         * once.
         */
        Set<String> getChildrenRowids() {
            final Set<String> children = new HashSet<>();
            for (Set<String> child : childrenToParents.values()) {
                children.addAll(child);
            }
            return children;
        }
    }

    /**
     * For the configured root node, returns one pair under the fixed key ROOT with the root rowid
     * from params. Otherwise it runs a subquery filtered by the root rowid and pairs each row's
     * ROWID_OBJECT with its PARENT value.
     */
    private ParenChildRefHolder getIds(Simple simple)
            throws DataAccessException {
        if (params.getRoot().getName().equals(simple.getName())) {
            return new ParenChildRefHolder().addRel("ROOT", params.getRootRowId());
        }

        SelectStatementBuilder filter = connectionData.createSelectStatementBuilder();
        // The cast requires the Simple to be a SimpleImpl; any other implementation throws
        // ClassCastException.
        COSimple delegate = ((SimpleImpl) simple).getDelegate();

        SelectStatementBuilder query = DataLoaderHelper.getFilterInSubQuery(
                delegate,
                filter,
                params.getRootRowId()
        );

        // Selects ROWID_OBJECT of alias s1 under the name PARENT, which becomes the parent key for
        // each result row.
        query.addToSelectList(
                new SimpleColumn("s1", ROWID_OBJECT, PARENT)
        );

        final String sql = query.getSqlStatement();

        // Try-with-resources closes the connection once the query and the row loop finish.
        try (final Connection connection = connectionData.getDatabaseConnection()) {
            final Deala deala = new Deala(connection);
            LOGGER.debug("Executing query => " + sql);

            ParenChildRefHolder holder = new ParenChildRefHolder();
            List<Row> rows = deala.typedQuery(
                    null,
                    Row.class,
                    sql
            );

            for (Row row : rows) {
                // Both values are trimmed before use, so a null in either column throws
                // NullPointerException.
                final String rowIdObject = row.getString(ROWID_OBJECT).trim();
                final String parenRowIdObject = row.getString(PARENT).trim();
                holder.addRel(parenRowIdObject, rowIdObject);
            }

            return holder;
        } catch (SQLException e) {
            throw new DataAccessException(
                    e,
                    e.getLocalizedMessage()
            );
        }
    }
}
