package com.valmeto.mdm.cs.steps.merge.validation;

import com.google.common.collect.SetMultimap;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A depth-first search of a directed graph of records from the root records of the filter: which
 * records are reached from them.
 */
public class DFSFiltered {

    private final Collection<String> filter;

    private final Set<BeId> reached = new LinkedHashSet<>();

    /**
     * @param rootName the name of the root records
     * @param filter the rowids of the root records the search starts from
     */
    public DFSFiltered(SetMultimap<BeId, BeId> graph, String rootName, Collection<String> filter) {
        this.filter = Collections.unmodifiableCollection(filter);
        Deque<BeId> stack = new ArrayDeque<>();
        for (String rowid : filter) {
            stack.push(new BeId(rootName, rowid.trim()));
        }
        while (!stack.isEmpty()) {
            BeId record = stack.pop();
            if (reached.add(record)) {
                for (BeId child : graph.get(record)) {
                    stack.push(child);
                }
            }
        }
    }

    public Collection<String> getFilter() {
        return filter;
    }

    /**
     * @return whether the record of the name and rowid is reached from a root record of the filter
     */
    public boolean connectedWithAny(String name, String rowid) {
        return reached.contains(new BeId(name, rowid.trim()));
    }

    /**
     * @return the records reached, one a line
     */
    public String dump() {
        StringBuilder dump = new StringBuilder("Reached:");
        for (BeId record : reached) {
            dump.append('\n').append(record);
        }
        return dump.toString();
    }
}
