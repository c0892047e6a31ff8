package com.valmeto.mdm.cs.steps.merge.validation;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;
import com.valmeto.mdm.cs.steps.merge.MergedData;
import com.valmeto.mdm.cs.steps.merge.PreviewHelper;

/**
 * Builds the directed graph of the records of a merge: an edge from each parent record to each of
 * its child records.
 */
public final class DirectGraphBuilder {

    private static final DirectGraphBuilder INSTANCE = new DirectGraphBuilder();

    private DirectGraphBuilder() {
    }

    public static DirectGraphBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * @return the child records of each record
     */
    public SetMultimap<BeId, BeId> build(MergedData mergedData) {
        SetMultimap<BeId, BeId> graph = LinkedHashMultimap.create();
        for (Table.Cell<String, String, String> cell : mergedData.getParents().cellSet()) {
            String parentName = PreviewHelper.getParentName(cell.getRowKey());
            graph.put(new BeId(parentName, cell.getValue()), new BeId(cell.getRowKey(), cell.getColumnKey()));
        }
        return graph;
    }
}
