package com.valmeto.mdm.cs.steps.merge;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.spi.cs.StepException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A merge with the records it is checked against: the root records (the entity's and those merged
 * into it) and, for each node whose records the merge names, the records of the node and of the
 * nodes above it below those roots, with the parent record of each.
 */
public class MergedData {

    private final MergedDataInfo mergedDataInfo;

    private final Set<String> rootIds;

    /**
     * By node full name and rowid, the rowid of the parent record.
     */
    private final Table<String, String, String> parents = HashBasedTable.create();

    private MergedData(MergedDataInfo mergedDataInfo, Set<String> rootIds) {
        this.mergedDataInfo = mergedDataInfo;
        this.rootIds = Collections.unmodifiableSet(rootIds);
    }

    /**
     * Reads from the ORS the records of each node below the root records that the merge names, and
     * of the nodes between, with their parents.
     */
    public static MergedData load(StepContext stepContext, MergedDataInfo mergedDataInfo, Set<String> rootIds)
            throws StepException {
        MergedData data = new MergedData(mergedDataInfo, rootIds);
        Set<String> nodes = new LinkedHashSet<>();
        for (String name : mergedDataInfo.getMerged().rowKeySet()) {
            for (String node = name; PreviewHelper.getParentName(node) != null; node = PreviewHelper.getParentName(node)) {
                nodes.add(node);
            }
        }
        ConnectionData connectionData = stepContext.getConnectionData();
        try (Connection connection = connectionData.getDatabaseConnection()) {
            Deala deala = new Deala(connection);
            for (String node : nodes) {
                Simple simple = StepHelper.getSimple(stepContext.getRepository(), node);
                for (String rootId : rootIds) {
                    SelectStatementBuilder query = DataLoaderHelper.getFilterInSubQuery(((SimpleImpl) simple).getDelegate(),
                            connectionData.createSelectStatementBuilder(), rootId);
                    query.addToSelectList(new SimpleColumn("s1", "ROWID_OBJECT", "PARENT"));
                    for (Row row : deala.typedQuery(null, Row.class, query.getSqlStatement())) {
                        data.parents.put(node, row.getString("ROWID_OBJECT").trim(), row.getString("PARENT").trim());
                    }
                }
            }
        } catch (SQLException | DataAccessException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
        return data;
    }

    public MergedDataInfo getMergedDataInfo() {
        return mergedDataInfo;
    }

    public Set<String> getRootIds() {
        return rootIds;
    }

    public Table<String, String, String> getParents() {
        return parents;
    }
}
