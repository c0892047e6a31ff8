package com.valmeto.mdm.api.loader;

import com.valmeto.mdm.backfill.BackfillUsageType;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.RecordKey;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Finds records by the keys requests name them with.
 */
public final class DataLoaderUtil {

    private static final Logger LOG = Logger.getLogger(DataLoaderUtil.class);

    private DataLoaderUtil() {
    }

    /**
     * Finds the record the key names: by its rowid, else by the rowid of one of its cross-reference
     * rows, else by the source key and system of one of them.
     *
     * @param callerName who loads, for the log
     * @param username the user the load is for, for the log
     * @return the record with all its cross-reference rows, or null when the key names none
     */
    public static BaseObjectRow findBaseObjectByRecordKey(Deala deala, BaseObjectLoader loader, MrmBaseObject bo,
            RecordKey recordKey, String callerName, String username, BackfillUsageType usage) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(callerName + " loads " + recordKey + " of " + bo.getName() + " for " + username);
        }
        String rowid = findRowid(deala, bo, recordKey);
        return rowid == null ? null : loader.load(deala, bo, rowid, usage);
    }

    /**
     * @return the rowid of the record the key names, or null when it names none
     */
    public static String findRowid(Deala deala, MrmBaseObject bo, RecordKey recordKey) throws SQLException {
        if (recordKey.getRowid() != null) {
            return recordKey.getRowid();
        }
        if (recordKey.getRowidXref() != null) {
            return BaseObjectQueries.findRowidByXref(deala, bo.getName(), Long.valueOf(recordKey.getRowidXref().trim()));
        }
        if (recordKey.getSourceKey() != null && recordKey.getSystemName() != null) {
            String systemName = QuanotroObjectType.getQuanotroObjectName(recordKey.getSystemName(),
                    QuanotroObjectType.SYSTEM);
            return BaseObjectQueries.findRowidBySourceKey(deala, bo.getName(), systemName, recordKey.getSourceKey());
        }
        return null;
    }
}
