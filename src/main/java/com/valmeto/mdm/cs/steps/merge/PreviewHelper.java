package com.valmeto.mdm.cs.steps.merge;

import com.google.common.collect.Table;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The names and paths of the records of a merge preview. A node is known by its full name (such as
 * Person.Address); a record by the path from the root record down to it, each level the node's
 * name and the record's rowid (Person/P1/Address/A1), its parent at each level being the one it
 * was read under (the relations of the merge).
 */
public final class PreviewHelper {

    private static final String PATH_SEPARATOR = "/";

    private PreviewHelper() {
    }

    /**
     * @return the key of the node's records in the tables of a merge: its full name
     */
    public static String getElementKey(Simple simple) {
        return simple.getFullName();
    }

    /**
     * @return the full name of the node's parent, null for a root
     */
    public static String getParentName(String fullName) {
        String parent = COUtil.getParentPath(fullName);
        return parent.isEmpty() ? null : parent;
    }

    /**
     * @param relations by node full name and child rowid, the parents the record was read under
     * @return the path of the record: that of the parent it was read under (the first when several)
     *         followed by the node's name and the rowid; a record whose parent is not known starts
     *         the path at its node
     */
    public static String getFullPathSource(String fullName, String rowid,
            Table<String, String, Map<String, ParentRowAndChildIdsHolder>> relations) {
        String own = fullName.substring(fullName.lastIndexOf('.') + 1) + PATH_SEPARATOR + rowid;
        String parentName = getParentName(fullName);
        Map<String, ParentRowAndChildIdsHolder> parents = relations.get(fullName, rowid);
        if (parentName == null || parents == null || parents.isEmpty()) {
            return own;
        }
        String parentRowid = parents.values().iterator().next().getParentRowid();
        return getFullPathSource(parentName, parentRowid, relations) + PATH_SEPARATOR + own;
    }

    /**
     * @return the parents the record was read under, each with the rowids read under it together;
     *         none when it was not read under a parent
     */
    public static List<ParentRowAndChildIdsHolder> getMergeOrigin(String fullName, String rowid,
            Table<String, String, Map<String, ParentRowAndChildIdsHolder>> relations) {
        Map<String, ParentRowAndChildIdsHolder> parents = relations.get(fullName, rowid);
        return parents == null ? Collections.<ParentRowAndChildIdsHolder>emptyList() : new ArrayList<>(parents.values());
    }
}
