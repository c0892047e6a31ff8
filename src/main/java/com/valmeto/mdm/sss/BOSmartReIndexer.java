package com.valmeto.mdm.sss;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.api.loader.DataLoaderUtil;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stand-in for the smart search server's re-indexing of base object records, which the real server
 * does for the records of searchable business entities. This one keeps its work queue in the ORS:
 * each item becomes a row of C_REPOS_SSS_REINDEX naming the base object, the record's rowid and
 * whether its index entry is to be removed, committed at once, since the search server takes the
 * work up apart from the call that asked for it. It does not check for searchable fields, the
 * searchable configuration not being part of the repository here: every item is queued.
 */
public class BOSmartReIndexer {

    private static final Logger LOG = Logger.getLogger(BOSmartReIndexer.class);

    /**
     * Queues the items of the ORS of the id, as the master database registers it.
     *
     * @throws SipException when the ORS is not registered or cannot be written
     */
    public void reIndexBaseObject(List<ReIndexItem> items, MrmRepository repository, String orsId) throws SipException {
        ConnectionData ors = ReposDatabase.getDatabase(orsId).getConnection();
        try (Connection connection = ors.getDatabaseConnection()) {
            Deala deala = new Deala(connection, repository);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (ReIndexItem item : items) {
                MrmBaseObject bo = repository.findBaseObjectByName(item.getBaseObjectName());
                String rowid = bo == null ? null : DataLoaderUtil.findRowid(deala, bo, item.getRecordKey());
                if (rowid == null) {
                    LOG.warn("Nothing to re-index for " + item.getRecordKey() + " of " + item.getBaseObjectName());
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("TABLE_NAME", bo.getName());
                row.put("ROWID_OBJECT", rowid);
                row.put("DELETE_IND", item.isDeleted() ? 1 : 0);
                row.put("CREATE_DATE", now);
                deala.insert("C_REPOS_SSS_REINDEX", row);
            }
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error queuing the re-index of " + orsId);
        }
    }
}
