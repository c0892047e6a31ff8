package com.valmeto.mdm.cs.securityfilter.sql;

import com.google.common.base.Optional;
import com.quanotro.sif.message.RecordKey;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.server.invoker.Simple;

/**
 * The data security filter of a user for a composite object: a SQL condition on the rowid of the
 * records of an element that holds only the records the user may read.
 */
public interface SqlSecurityFilter {

    /**
     * @param simple the element whose records are read
     * @param rowidColumn the column holding the rowid of the element's records in the calling
     *            statement, such as C_PARTY.ROWID_OBJECT
     * @return the condition on that column, written without bind parameters, or absent when the
     *         user may read every record of the element
     */
    Optional<String> getFilter(Simple simple, String rowidColumn);

    /**
     * The condition on the rowid column of the element's table, named by the table, for reading
     * the record of the key.
     *
     * @throws DataAccessDeniedException SIP-55101 when the record of the key is outside the filter
     */
    Optional<String> getFilter(Simple simple, RecordKey recordKey);
}
