package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.UserExitConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterDataCollector;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterSqlValidator;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordKeyProvider;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Writes the changed records of a composite object through the SIF Put and Delete requests, one
 * unit of work for each record, in one transaction on the ORS: the root first, then its children
 * (each parent before its children, so that a child takes its parent's key), then the records the
 * change summary logged as deleted (each child before its parent). A node is a new record when the
 * change summary logged its creation or it names no rowid; any other node is written with the
 * values its change summary logged as changed. The object given back holds the rowid of each
 * record the write created.
 */
public class WriteCO {

    private final StepContext stepContext;

    public WriteCO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @param entity the composite object, holding its root under the root's name, with the change
     *        summary of its changes
     * @throws StepException SIP-50103 when the object is no CO holding its root; the SIF error of
     *         the first request that fails, in which case nothing of the write stays
     */
    public WriteCOResult write(DataObject entity, WriteCOParams params) throws StepException {
        MrmRepository mrmRepository = stepContext.getMrmRepository();
        params.setSystemName(WriteCOHelper.getSystemName(mrmRepository, params.getSystemName()));
        ChangeSummary changeSummary = entity.getChangeSummary();
        List<CoNodes.Node> nodes = CoNodes.of(stepContext, entity);
        if (nodes.isEmpty()) {
            throw new StepException("SIP-50103", new Object[] {entity.getType().getName()});
        }
        Integer hubStateInd = params.getRecordState() == null ? null
                : Integer.valueOf(HubStateIndicator.valueOf(params.getRecordState()).getValue());

        WriteCoExecutionQueue queue = new WriteCoExecutionQueue();
        for (CoNodes.Node node : nodes) {
            boolean create = changeSummary != null && changeSummary.isCreated(node.dataObject)
                    || StepHelper.getRowidObject(node.dataObject) == null;
            queue.add(item(node.dataObject, node.simple, create ? WriteCOHelper.Actions.CREATE
                    : WriteCOHelper.Actions.UPDATE, params, hubStateInd));
        }
        for (DataObject deleted : deletedRecords(changeSummary, params)) {
            queue.add(item(deleted, element(deleted), WriteCOHelper.Actions.DELETE, params, hubStateInd));
        }

        inWriteTransaction(stepContext, transaction -> {
            List<WriteCoUnitOfWork> units = new ArrayList<>();
            for (WriteCoExecutionQueueItem item : queue.getItems()) {
                units.add(item.getAction() == WriteCOHelper.Actions.DELETE
                        ? new DeleteUoW(stepContext, params, item, mrmRepository, changeSummary)
                        : new UpdateUoW(stepContext, params, item, queue, mrmRepository, changeSummary));
            }
            SecurityFilterDataCollector collector = new SecurityFilterDataCollector();
            boolean check = false;
            for (WriteCoUnitOfWork unit : units) {
                check |= unit.beforeChange(collector);
            }
            if (check) {
                new SecurityFilterSqlValidator(stepContext, nodes.get(0).simple, true).validate(collector);
            }
            for (WriteCoUnitOfWork unit : units) {
                unit.applyChanges();
            }
        });

        for (WriteCoExecutionQueueItem item : queue.getItems()) {
            if (item.getAction() == WriteCOHelper.Actions.CREATE && item.getResponse() instanceof RecordKeyProvider) {
                RecordKey recordKey = ((RecordKeyProvider) item.getResponse()).getRecordKey();
                if (recordKey != null && recordKey.getRowid() != null) {
                    item.getDataObject().setString(CoSdoTypeHelper.ROWID_OBJECT, recordKey.getRowid().trim());
                }
            }
        }
        return new WriteCOResult((CompositeObjectBase) entity, null, params.getInteractionId());
    }

    private static WriteCoExecutionQueueItem item(DataObject dataObject, Simple simple, WriteCOHelper.Actions action,
            WriteCOParams params, Integer hubStateInd) {
        WriteCoExecutionQueueItem item = new WriteCoExecutionQueueItem(dataObject, simple, action);
        item.setUnmodifiedSince(params.getUnmodifiedSince());
        item.setHubStateInd(hubStateInd);
        return item;
    }

    /**
     * @return the records of the object that the change summary logged as deleted and that name
     *         a record, the deepest first
     */
    private List<DataObject> deletedRecords(ChangeSummary changeSummary, WriteCOParams params) {
        List<DataObject> deleted = new ArrayList<>();
        if (changeSummary == null) {
            return deleted;
        }
        for (Object changed : changeSummary.getChangedDataObjects()) {
            DataObject dataObject = (DataObject) changed;
            if (!changeSummary.isDeleted(dataObject) || CoSdoTypeHelper.isPagerType(dataObject.getType())) {
                continue;
            }
            Simple simple = element(dataObject);
            if (simple == null || simple instanceof Reference) {
                continue;
            }
            RecordKey recordKey = WriteCOHelper.getRecordKey(simple, dataObject, params.getSystemName(), changeSummary);
            if (recordKey.getRowid() != null || recordKey.getSourceKey() != null) {
                deleted.add(dataObject);
            }
        }
        deleted.sort(Comparator.comparingInt((DataObject d) -> depth(d)).reversed());
        return deleted;
    }

    private Simple element(DataObject dataObject) {
        Element element = stepContext.getRepository().getCoElement(CoSdoTypeHelper.getCoElementFullName(dataObject.getType()));
        return element instanceof Simple ? (Simple) element : null;
    }

    private static int depth(DataObject dataObject) {
        return CoSdoTypeHelper.getCoElementFullName(dataObject.getType()).split("\\.").length;
    }

    /**
     * The work of a write transaction.
     */
    interface WriteWork {

        /**
         * @param transaction the connection data whose connections are the transaction's
         */
        void run(ConnectionData transaction) throws StepException, SQLException, DataAccessException;
    }

    /**
     * Runs the work in one transaction on the step's ORS, committed when the work succeeds and
     * rolled back when it fails, so that all it writes stays or none of it: the SIF requests of
     * this thread join the transaction, and its connection data hands out its connection.
     */
    static void inWriteTransaction(StepContext stepContext, WriteWork work) throws StepException {
        ConnectionData ors = orsConnectionData(stepContext);
        AbstractConnectionData savedConnectionData = SAManager.getThreadLocalConnectionData();
        Connection connection = null;
        boolean committed = false;
        try {
            connection = ors.getDatabaseConnection();
            connection.setAutoCommit(false);
            UserExitConnectionData transaction = new UserExitConnectionData(ors, connection);
            SAManager.setThreadLocalConnectionData(transaction);
            SifImpl.joinWriteTransaction(stepContext.getOrsId());
            work.run(transaction);
            connection.commit();
            committed = true;
        } catch (SQLException | DataAccessException e) {
            throw new StepException(e);
        } finally {
            SifImpl.endWriteTransaction();
            SAManager.setThreadLocalConnectionData(savedConnectionData);
            if (connection != null) {
                if (!committed) {
                    rollback(connection);
                }
                ors.endDatabaseConnectionQuietly(connection);
            }
        }
    }

    private static ConnectionData orsConnectionData(StepContext stepContext) throws StepException {
        try {
            return ReposDatabase.getDatabase(stepContext.getOrsId()).getConnection();
        } catch (ReposException e) {
            throw new StepException(e);
        }
    }

    private static void rollback(Connection connection) {
        try {
            connection.rollback();
        } catch (SQLException e) {
            // the write has failed already; the connection is closed next
        }
    }
}
