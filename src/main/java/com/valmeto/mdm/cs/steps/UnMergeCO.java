/*
 * Validates the keys, then either hands the request to CreateUnMergeTask when a trigger applies,
 * or checks the MERGE privilege and runs the move itself in unmergeXref. unmergeXref keeps one
 * JDBC connection with autocommit off for the whole move. findXref and count read the
 * cross-reference rows on that connection, and the insert, the update and the optional history
 * copies run on it before a single commit. The caller gets back a business entity key under the
 * root's name, whose rowid is that of the new record.
 */
package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.util.IdGenerator;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.unmerge.CreateUnMergeTask;
import com.valmeto.mdm.cs.steps.unmerge.UnMergeCOParams;
import com.valmeto.mdm.cs.steps.unmerge.UnMergeCOResult;
import com.valmeto.mdm.cs.steps.unmerge.UnMergeCoHelper;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.util.StringUtil;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.sif.message.PrivilegeType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Unmerges one cross-reference from a business entity. When the task configuration has an
 * "UnMergeBE" trigger for the caller's roles and the entity, an unmerge task is created and
 * nothing is unmerged yet; otherwise the unmerge runs at once, for a user with the MERGE privilege
 * on the base object.
 * <p>
 * Plain stand-in for the hub's unmerge engine: the cross-reference gets a base object record of its
 * own, a new ROWID_OBJECT whose columns are copied from the cross-reference's columns of the same
 * names, and the cross-reference is moved to it, back to a record of its own as the history reads
 * an unmerge. Child records stay with the entity they belong to.
 */
public class UnMergeCO {

    /**
     * Event name looked up among the task configuration's triggers, together with the caller's
     * roles and the root entity's name.
     */
    private static final String UNMERGE_EVENT = "UnMergeBE";

    private final StepContext stepContext;

    public UnMergeCO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public UnMergeCOResult unmerge(UnMergeCOParams params) throws StepException {
        BusinessEntityKey rootKey = params.getRootKey();
        BusinessEntityKey unMergeKey = params.getUnMergeKey();
        // The root rowid is required because the cross-reference is looked up under it; when it is
        // missing, "businessEntityKey" is reported.
        if (rootKey == null || rootKey.getKey() == null || rootKey.getKey().getRowid() == null) {
            throw new StepException("SIP-50103", new Object[] {"businessEntityKey"});
        }
        // An explicit xref key wins over the key inside unMergeKey; with neither of them,
        // "unmergeKey" is reported as missing.
        Key xrefKey = params.getXrefKey() != null ? params.getXrefKey()
                : unMergeKey != null ? unMergeKey.getKey() : null;
        if (xrefKey == null) {
            throw new StepException("SIP-50103", new Object[] {"unmergeKey"});
        }
        Simple root = UnMergeCoHelper.getSimple(rootKey, stepContext.getRepository());
        UnMergeCOResult result = new UnMergeCOResult();
        result.setInteractionId(params.getInteractionId());

        TaskConfig taskConfig = stepContext.getMrmRepository().getTaskConfig();
        // With a matching trigger only a task is created: the database is not changed here, and
        // the result carries the process id but no object.
        if (taskConfig != null
                && taskConfig.getAvailableTrigger(UNMERGE_EVENT, stepContext.getRoleNames(), rootKey.getName()).isPresent()) {
            BusinessEntityKey xrefBe = unMergeKey;
            // Without an unMergeKey the task still needs an entity key, so one is built from the
            // root's entity name and the xref key.
            if (xrefBe == null) {
                xrefBe = new SDOFactory(stepContext.getHelperContext()).create(BusinessEntityKey.class);
                xrefBe.setName(rootKey.getName());
                xrefBe.setKey(xrefKey);
            }
            result.setProcessId(new CreateUnMergeTask(stepContext).createForUnMergeBEEvent(rootKey, xrefBe,
                    params.getInteractionId(), params.getTaskComment(), params.getTaskAttachments(),
                    stepContext.getRoleNames(), null));
            return result;
        }

        // The privilege is checked on the root's base object node; a refusal names the user, the
        // privilege and the hub object's table.
        if (!stepContext.hasPrivilege((COSimple<?, ?>) root.toBeNode(), PrivilegeType.MERGE)) {
            throw new StepException("SIP-14111", new Object[] {stepContext.getUsername(), PrivilegeType.MERGE,
                    root.getHubObject().getUid().getName()});
        }
        // The root rowid is padded so it compares with stored ROWID_OBJECT values; the padded new
        // rowid that comes back is trimmed for the answer key.
        String rowid = unmergeXref(root.getHubObject().getUid().getName(), StringUtil.padRowid(rootKey.getKey().getRowid()),
                xrefKey, root.getHubObject().isHistoryEnabled());
        BusinessEntityKey unmerged = new SDOFactory(stepContext.getHelperContext()).create(BusinessEntityKey.class);
        unmerged.setName(rootKey.getName());
        Key key = new SDOFactory(stepContext.getHelperContext()).create(Key.class);
        key.setRowid(rowid.trim());
        unmerged.setKey(key);
        result.setObject(unmerged);
        return result;
    }

    /**
     * Moves the cross-reference to a new base object record, which becomes the record it comes
     * from, and with history copies the row before and after the move into the XREF history table.
     *
     * @return the rowid of the new record
     */
    private String unmergeXref(String table, String rowid, Key xrefKey, boolean history) throws StepException {
        // The XREF table name is built by suffix: a base object table C_PARTY gives C_PARTY_XREF.
        String xrefTable = table + "_XREF";
        try (Connection connection = ReposDatabase.getDatabase(stepContext.getOrsId(), false).getConnection()
                .getDatabaseConnection()) {
            // Autocommit is off so that the insert, the update and both history rows commit
            // together or roll back together.
            connection.setAutoCommit(false);
            try {
                // Only xref.get(0) is used afterwards, so if several rows match, only the first
                // one returned is moved.
                List<Object> xref = findXref(connection, xrefTable, rowid, xrefKey);
                if (xref.isEmpty()) {
                    throw new StepException("SIP-50103", new Object[] {xrefTable});
                }
                // The root must keep at least one cross-reference: with one xref row the count is
                // 1 and the step fails, while with 3 rows the move leaves 2.
                if (count(connection, xrefTable, rowid) < 2) {
                    // the entity's last cross-reference can't be taken out of it
                    throw new StepException("SIP-50103", new Object[] {xrefTable});
                }
                // The new id comes from the IdGenerator on this same connection and is padded like
                // the other rowids.
                String newRowid = StringUtil.padRowid(Long.toString(IdGenerator.getInstance().nextValue(connection)));
                // Only columns present in both tables are copied. ROWID_OBJECT is removed because
                // it takes the new id: if both tables have ROWID_OBJECT and FIRST_NAME, the
                // statement inserts (ROWID_OBJECT, FIRST_NAME) from SELECT ?, FIRST_NAME.
                Set<String> columns = BaseObjectQueries.columns(connection, table);
                columns.retainAll(BaseObjectQueries.columns(connection, xrefTable));
                columns.remove("ROWID_OBJECT");
                StringBuilder insert = new StringBuilder("INSERT INTO ").append(table).append(" (ROWID_OBJECT");
                StringBuilder select = new StringBuilder(" SELECT ?");
                // One loop fills both lists, so the insert columns and the select columns stay in
                // the same order whatever order the set iterates in.
                for (String column : columns) {
                    insert.append(", ").append(column);
                    select.append(", ").append(column);
                }
                // The statement reads INSERT INTO T (ROWID_OBJECT, ...) SELECT ?, ... FROM T_XREF
                // WHERE ROWID_XREF = ?, so parameter 1 is the new rowid and parameter 2 is the
                // xref id.
                insert.append(")").append(select).append(" FROM ").append(xrefTable).append(" WHERE ROWID_XREF = ?");
                try (PreparedStatement statement = connection.prepareStatement(insert.toString())) {
                    statement.setString(1, newRowid);
                    statement.setObject(2, xref.get(0));
                    statement.executeUpdate();
                }
                Timestamp now = new Timestamp(System.currentTimeMillis());
                // This history row is the image of the xref before the update, stamped with the
                // same time the update writes.
                if (history) {
                    BaseObjectQueries.copyXrefToHistory(new Deala(connection), table, xref.get(0), now);
                }
                // ORIG_ROWID_OBJECT is set to the new rowid as well, so the history shows the xref
                // on a record of its own.
                try (PreparedStatement statement = connection.prepareStatement("UPDATE " + xrefTable
                        + " SET ROWID_OBJECT = ?, ORIG_ROWID_OBJECT = ?, UPDATED_BY = ?, LAST_UPDATE_DATE = ?"
                        + " WHERE ROWID_XREF = ?")) {
                    statement.setString(1, newRowid);
                    statement.setString(2, newRowid);
                    statement.setString(3, stepContext.getUsername());
                    statement.setTimestamp(4, now);
                    statement.setObject(5, xref.get(0));
                    statement.executeUpdate();
                }
                if (history) {
                    // The after-image is stamped one millisecond later, so the two history rows of
                    // one unmerge have distinct timestamps in before-after order.
                    BaseObjectQueries.copyXrefToHistory(new Deala(connection), table, xref.get(0),
                            new Timestamp(now.getTime() + 1));
                }
                connection.commit();
                return newRowid;
            } catch (StepException | SQLException e) {
                connection.rollback();
                throw e;
            }
        } catch (SQLException | DataAccessException | ReposException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

    private static List<Object> findXref(Connection connection, String xrefTable, String rowid, Key xrefKey)
            throws SQLException {
        // A rowidXref identifies the row directly; otherwise the padded system name and the source
        // key together identify it.
        boolean byRowid = xrefKey.getRowidXref() != null;
        String sql = "SELECT ROWID_XREF FROM " + xrefTable + " WHERE ROWID_OBJECT = ? AND "
                + (byRowid ? "ROWID_XREF = ?" : "ROWID_SYSTEM = ? AND PKEY_SRC_OBJECT = ?");
        List<Object> ids = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, rowid);
            if (byRowid) {
                statement.setString(2, xrefKey.getRowidXref().trim());
            } else {
                statement.setString(2, StringUtil.padRowid(xrefKey.getSystemName()));
                statement.setString(3, xrefKey.getSourceKey());
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getObject(1));
                }
            }
        }
        return ids;
    }

    /**
     * COUNT(*) yields exactly one row, so the single next() always lands on it.
     */
    private static int count(Connection connection, String xrefTable, String rowid) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT COUNT(*) FROM " + xrefTable + " WHERE ROWID_OBJECT = ?")) {
            statement.setString(1, rowid);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
