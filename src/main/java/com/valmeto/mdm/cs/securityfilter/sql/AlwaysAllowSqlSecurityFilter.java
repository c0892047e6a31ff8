package com.valmeto.mdm.cs.securityfilter.sql;

import com.google.common.base.Optional;
import com.quanotro.sif.message.RecordKey;
import com.valmeto.mdm.cs.server.invoker.Simple;

/**
 * The filter of a user who may read every record: an administrator, a user holding a role with no
 * filter, or a read that does not check filters.
 */
public class AlwaysAllowSqlSecurityFilter implements SqlSecurityFilter {

    @Override
    public Optional<String> getFilter(Simple simple, String rowidColumn) {
        return Optional.absent();
    }

    @Override
    public Optional<String> getFilter(Simple simple, RecordKey recordKey) {
        return Optional.absent();
    }
}
