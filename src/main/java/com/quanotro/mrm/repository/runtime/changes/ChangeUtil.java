package com.quanotro.mrm.repository.runtime.changes;

import com.torsanor.util.StringUtil;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmPackage;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers of the change executions.
 */
public final class ChangeUtil {

    /**
     * Rowids made in this process count up from the start time, so they do not repeat across runs.
     */
    private static final AtomicLong NEXT_ROWID = new AtomicLong(System.currentTimeMillis());

    private ChangeUtil() {
    }

    /**
     * @return a new rowid for a repository row: "CHG." and a base-36 counter, padded to the 14
     *         characters of a rowid column
     */
    public static String generateNewRowId() {
        return StringUtils.rightPad("CHG." + Long.toString(NEXT_ROWID.incrementAndGet(), 36).toUpperCase(), StringUtil.ROWID_LENGTH);
    }

    /**
     * @return true for an object the hub owns itself: a system table, a column of one or a system
     *         column, a system package
     */
    public static boolean isSystemObject(MrmRepository repository, Object object) {
        if (object instanceof MrmTable) {
            return ((MrmTable) object).isSystemObject();
        } else if (object instanceof MrmColumn) {
            return ((MrmColumn) object).isSystemColumn(repository);
        } else if (object instanceof MrmPackage) {
            return ((MrmPackage) object).isSystemObject();
        }
        return false;
    }
}
