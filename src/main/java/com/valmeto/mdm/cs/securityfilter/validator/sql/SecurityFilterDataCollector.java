package com.valmeto.mdm.cs.securityfilter.validator.sql;

import com.valmeto.mdm.cs.server.invoker.Simple;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Gathers the records a request touches, by rowid for each composite-object element, so that
 * SecurityFilterSqlValidator checks them against the user's data security filters at once.
 */
public class SecurityFilterDataCollector {

    private final Map<Simple, Set<String>> rowids = new LinkedHashMap<>();

    /**
     * Adds the record of the rowid; a null rowid names no record and is left out.
     */
    public void add(Simple simple, String rowid) {
        if (rowid != null) {
            rowids.computeIfAbsent(simple, key -> new LinkedHashSet<>()).add(rowid.trim());
        }
    }

    public void add(Simple simple, Collection<String> rowids) {
        for (String rowid : rowids) {
            add(simple, rowid);
        }
    }

    /**
     * @return the rowids gathered for each element, in the order they were added
     */
    public Map<Simple, Set<String>> getRowids() {
        return rowids;
    }
}
