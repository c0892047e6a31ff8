package com.valmeto.mdm.file.reposattachment;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sam.common.SAManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The file attachments of an ORS kept in its repository (C_REPOS_ATTACHMENT): a file uploaded for
 * a record is temporary (TEMP_ROWID, TEMP_IND 1, removed by the cleanup once old) until a write
 * keeps it, which makes it a repository file (DB_ROWID).
 */
public class ReposAttachmentManager {

    /** Starts the id of a temporary file. */
    public static final String TEMP_PREFIX = "TEMP_";

    /** Starts the id of a repository file. */
    public static final String DB_PREFIX = "DB_";

    private final StepContext stepContext;

    public ReposAttachmentManager(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return whether the id is that of a temporary file
     */
    public boolean isTempFileId(String fileId) {
        return fileId != null && fileId.startsWith(TEMP_PREFIX);
    }

    /**
     * Keeps the temporary file in the repository.
     *
     * @return the repository id of the file
     * @throws SipRuntimeException SIP-50301 when there is no temporary file of the id
     */
    public String moveTempToDb(String fileId) {
        String rowid = fileId.substring(TEMP_PREFIX.length());
        int updated = update("UPDATE C_REPOS_ATTACHMENT SET TEMP_IND = 0, LAST_UPDATE_DATE = ?"
                + " WHERE ROWID_ATTACHMENT = ? AND TEMP_IND = 1", new Timestamp(System.currentTimeMillis()), rowid);
        if (updated == 0) {
            throw new SipRuntimeException("SIP-50301", fileId);
        }
        return DB_PREFIX + rowid;
    }

    /**
     * Checks that a non-empty id names a file kept in the repository.
     *
     * @throws SipRuntimeException SIP-50301 when it does not
     */
    public void validateDbFile(String fileId) {
        if (fileId == null || fileId.trim().isEmpty()) {
            return;
        }
        if (!fileId.startsWith(DB_PREFIX) || !exists(fileId.substring(DB_PREFIX.length()))) {
            throw new SipRuntimeException("SIP-50301", fileId);
        }
    }

    private int update(String sql, Object... values) {
        try (Connection connection = connectionData().getDatabaseConnection()) {
            return SqlHelper.executeUpdate(connection, sql, values);
        } catch (SQLException | DataAccessException | ReposException e) {
            throw new SipRuntimeException("SIP-50301", sql, null, e);
        }
    }

    private boolean exists(String rowid) {
        try (Connection connection = connectionData().getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT 1 FROM C_REPOS_ATTACHMENT WHERE ROWID_ATTACHMENT = ? AND TEMP_IND = 0")) {
            statement.setString(1, rowid);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next();
            }
        } catch (SQLException | DataAccessException | ReposException e) {
            throw new SipRuntimeException("SIP-50301", rowid, null, e);
        }
    }

    /**
     * @return the connection data of the write in progress on this thread, else that of the ORS
     */
    private ConnectionData connectionData() throws ReposException {
        ConnectionData threadData = SAManager.getThreadLocalConnectionData();
        if (threadData != null && stepContext.getOrsId().equals(threadData.getDatabaseId())) {
            return threadData;
        }
        return ReposDatabase.getDatabase(stepContext.getOrsId()).getConnection();
    }
}
