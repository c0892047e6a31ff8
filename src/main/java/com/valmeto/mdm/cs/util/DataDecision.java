package com.valmeto.mdm.cs.util;

import com.torsanor.cmx.server.datalayer.TableType;
import com.valmeto.mdm.boc.XrefRow;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides which tables of a base object a data load reads, from the content options of the
 * request (XREF, HISTORY, MATCH, BVT, TRUST, PENDING_XREF, ...).
 */
public abstract class DataDecision {

    private final Set<String> options = new HashSet<>();

    public DataDecision setOptions(Iterable<String> options) {
        this.options.clear();
        if (options != null) {
            for (String option : options) {
                this.options.add(option);
            }
        }
        return this;
    }

    public boolean hasOption(String option) {
        return options.contains(option);
    }

    /**
     * @return true when the load reads the table of the type
     */
    public abstract boolean isLoad(TableType tableType);

    /**
     * @return true when the load keeps the cross-reference row, by its hub state
     */
    public abstract boolean isLoad(XrefRow row);
}
