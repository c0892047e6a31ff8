package com.valmeto.mdm.cs.securityfilter.validator.sql;

import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.RecordKey;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import java.util.Map;
import java.util.Set;

/**
 * Checks records of a composite object against the data security filter of the user, reading each
 * in the database.
 */
public class SecurityFilterSqlValidator {

    private final SqlSecurityFilter sqlSecurityFilter;

    /**
     * @param root the root of the composite object the records belong to
     * @param includePending true when a pending root record meets the filter like an active one
     */
    public SecurityFilterSqlValidator(StepContext stepContext, Simple root, boolean includePending) {
        int[] states = includePending
                ? new int[] {HubStateIndicator.ACTIVE.getValue(), HubStateIndicator.PENDING.getValue()}
                : new int[] {HubStateIndicator.ACTIVE.getValue()};
        this.sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter(stepContext, root, states);
    }

    /**
     * @return true when the record of the rowid is outside the user's filter
     */
    public boolean accessDenied(Simple simple, String rowid) {
        try {
            sqlSecurityFilter.getFilter(simple, key(rowid));
            return false;
        } catch (DataAccessDeniedException e) {
            return true;
        }
    }

    /**
     * Checks every record the collector gathered.
     *
     * @throws DataAccessDeniedException SIP-55101 for the first record outside the user's filter
     */
    public void validate(SecurityFilterDataCollector collector) {
        for (Map.Entry<Simple, Set<String>> entry : collector.getRowids().entrySet()) {
            for (String rowid : entry.getValue()) {
                sqlSecurityFilter.getFilter(entry.getKey(), key(rowid));
            }
        }
    }

    private static RecordKey key(String rowid) {
        RecordKey recordKey = new RecordKey();
        recordKey.setRowid(rowid);
        return recordKey;
    }
}
