package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.sdo.co.base.Root;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.common.util.StringUtil;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSystem;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.QuanotroRequest;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Applies a hub-state change to every pending node of one business entity and interaction id;
 * subclasses build the SIF request and choose whether the order is reversed.
 */
public abstract class AbstractSetHubStateCO {
    private MrmRepository mrmRepository;
    private CoFilterHelper coFilterHelper = new CoFilterHelper();

    /**
     * Order matters: the effective date is truncated before any query uses it, and the repository
     * is loaded before the SIF requests are built, because system names are looked up in it.
     */
    protected DataObject execute(StepContext stepContext, BusinessEntityKey beKey, String interactionId, Date effectiveDate) throws StepException {
        // Truncate Date for VersioningUtil.getEffectiveDateSqlFilter
        effectiveDate = VersioningUtil.truncateEffectiveDate(effectiveDate);

        // Inject mrmRepository into this step object.
        this.setMrmRepository(stepContext.getOrsId());

        // Find all Pending Nodes that match the given BE and Interaction-Id
        List<BEPath> bePaths = findBEPaths(stepContext, beKey, interactionId, effectiveDate);

        // Now, we have all the Pending Node paths for the particular Business Entity (BE) and Interaction-Id
        // However, for DELETEs we have to make sure the Deletion is performed in the right order.
        List<BEPath> sortedBePaths = sortPaths(bePaths);

        // For each of the Cross-References in the given BEPath, build and store a SIF Request.
        // One SIF Request will be created for each pending XREF record key.
        List<QuanotroRequest> sifRequests = createSifRequests(stepContext, sortedBePaths, interactionId, effectiveDate);

        // Execute each of the SIF Requests
        executeSifs(stepContext, sifRequests);

        // Return an empty DataObject with only the "rowid-object" set.
        DataObject dataObject = createDataObject(stepContext, beKey);
        // The returned object carries only the rowid of the business entity, not the changed data.
        return dataObject;
    }


    /**
     * Whether the sorted paths are reversed before the SIF Requests are built.
     */
    protected abstract boolean sortForDelete();

    /**
     * Sorts the caller's list in place by path depth, then places link nodes ahead of their
     * parent, and reverses everything when sortForDelete() is true.
     */
    private List<BEPath> sortPaths(List<BEPath> bePaths) {

        // The sort is stable, so paths of equal depth keep the order from findPending; a path with
        // one key comes before one with two.
        Collections.sort(bePaths, new BEPathComparator());
        // Make sure that childs are inserted before parents.
        // A "link-node" between parent and child at the same level, must be after the other child.
        List<BEPath> sortedBePaths = new ArrayList<>();

        for (BEPath bePath : bePaths) {
            Simple model = bePath.getLastKey().getModel();
            // Are we a "LinkNode"?
            if (model instanceof Constrained && ! ((Constrained) model).isMany()) {
                // Yes, we are a "LinkNode".
                Composite parent = ((Constrained) model).getParent();

                // -1 means the parent has not been placed yet, so the link node is simply
                // appended.
                int index = -1;
                for(int i = 0; i < sortedBePaths.size(); i++) {
                    BEPath path = sortedBePaths.get(i);
                    if(path.getLastKey().getModel().getFullName().equals(parent.getFullName())) {
                        index = i;
                        break;
                    }
                }
                if(index > -1) {
                    // Inserting at the parent's index shifts the parent back one place, so the
                    // link node ends up directly before it.
                    sortedBePaths.add(index, bePath);
                } else {
                    sortedBePaths.add(bePath);
                }
            } else {
                sortedBePaths.add(bePath);
            }
        }

        // Now, we have all Pending Node paths for the particular business-entity and interaction-id.
        // For DELETEs we need to reverse the paths.
        if(sortForDelete()) {
            // Reversal puts the deepest paths first, so children are handled before their parents.
            Collections.reverse(sortedBePaths);
        }
        return sortedBePaths;
    }

    private static class BEPathComparator implements Comparator<BEPath> {

        @Override
        public int compare(BEPath o1, BEPath o2) {
            // Compares only the number of keys in each path; which keys they are is ignored.
            return Integer.valueOf(o1.getKeys().size()).compareTo(Integer.valueOf(o2.getKeys().size()));
        }
    }

    /**
     * Must run before createSifRequests, because translateRowidSystemToSystemName reads this
     * field.
     */
    private void setMrmRepository(final String orsId) throws StepException {
        try {
            this.mrmRepository = MetaDataUtils.getMrmRepository(orsId);
        } catch (ReposException e) {
            throw new StepException(e);
        }
    }

    /**
     * Find all the Pending Node paths for the given BE and Interaction-Id
     */
    private List<BEPath> findBEPaths(StepContext stepContext, BusinessEntityKey beKey, String interactionId, Date effectiveDate) throws StepException {
        String orsId = stepContext.getOrsId();
        String beName = beKey.getName();

        // The business-entity name is assumed to resolve to a CoRoot; any other element fails on
        // the cast.
        CoRoot coRoot = (CoRoot) stepContext.getRepository().getCoElement(beName);
        return coFilterHelper.findPending(stepContext, coRoot, orsId, beKey, interactionId, effectiveDate);
    }

    /**
     * Create SIF Requests for each of the Pending Node paths.
     */
    private List<QuanotroRequest> createSifRequests(StepContext stepContext, List<BEPath> bePaths, String interactionId, Date effectiveDate) throws StepException {
        List<QuanotroRequest> sifRequests = new ArrayList<>();
        // Holds "uid.rowid" strings already handled; uid "X" with rowid "42" gives "X.42".
        List<String> uidRowidKeys = new ArrayList<>();

        // Iterate over all paths.
        // And, determine if we have already processed the uid.rowid-key.
        for (BEPath bePath : bePaths) {
            // Get the last Pending Node key/model pair in the given path.
            // We are only interested in the last key/model pair in the path.
            BEPath.KeyModelPair pendingRecordKey = bePath.getLastKey();

            HubObject hubObject = pendingRecordKey.getModel().getHubObject();
            String uid = hubObject.getUid().toString();
            String rowid = pendingRecordKey.getKey().getRowid();
            // Make sure that all "uid.rowid's" are only processed once.
            String uidRowidKey = uid + "." + rowid;
            // Several paths can end at the same record; without this check its XREFs would be
            // queried again and duplicate SIF requests built.
            if (uidRowidKeys.contains(uidRowidKey)) continue;
            uidRowidKeys.add(uidRowidKey);

            // The uid.rowid has not been processed yet.
            // So, need to get all Pending Node XREFs, for the uid.rowid and given Interaction-Id - regardless of bep-name.
            List<Row> pendingXrefs = findPendingXrefs(stepContext, hubObject, rowid, interactionId, effectiveDate);

            // Create SIF Keys for each of the Pending Node XREFs
            List<RecordKey> recordKeys = createRecordKeys(hubObject, pendingXrefs);

            for (RecordKey recordKey : recordKeys) {
                // Create the SIF Requests according to the uid.
                QuanotroRequest sifRequest = createSifRequest(interactionId, uid, recordKey);
                sifRequests.add(sifRequest);
            }
        }
        return sifRequests;
    }

    /**
     * Get all Pending Node XREFs for the given uid.rowid and Interaction-Id - regardless of bep-name.
     */
    private List<Row> findPendingXrefs(StepContext stepContext, HubObject hubObject, String rowid, Object interactionId, Date effectiveDate) throws StepException {
        try {
            ReposDatabase reposDatabase = ReposDatabase.getDatabase(stepContext.getOrsId(), false);
            ConnectionData connData = reposDatabase.getConnection();

            try (Connection connection = connData.getDatabaseConnection()) {
                Deala deala = new Deala(connection);

                StringBuilder select = new StringBuilder();
                select.append("SELECT ROWID_SYSTEM, PKEY_SRC_OBJECT, PERIOD_START_DATE, PERIOD_END_DATE ");
                // The table name is the hub object's uid name plus "_XREF".
                select.append("FROM ").append(hubObject.getUid().getName()).append("_XREF ");
                select.append("WHERE ROWID_OBJECT = ? ");
                //TODO: Should we filter by BEP_NAME as well ... or leave it like it is???
                select.append("AND HUB_STATE_IND = ? ");
                // Placeholders are bound in this order: rowid, state 0, interaction id, then the
                // two timestamps when the date filter is added.
                select.append("AND INTERACTION_ID = ? ");
                // This condition must match the one below, since it decides whether the two extra
                // timestamp parameters are bound.
                if(effectiveDate != null && hubObject.isVersionEnabled()) {
                    select.append("AND ");
                    select.append(com.quanotro.common.vers.VersioningUtil.getEffectiveDateSqlFilter(""));
                }
                String sql = select.toString();

                List<Row> rows;
                if(effectiveDate != null && hubObject.isVersionEnabled()) {
                    Timestamp ts = new Timestamp(effectiveDate.getTime());
                    // The same timestamp fills both placeholders the effective-date filter adds.
                    rows = deala.query(null, sql, StringUtil.padRowid(rowid),
                            Integer.valueOf(0),
                            interactionId, ts, ts);
                } else {
                    rows = deala.query(null, sql, StringUtil.padRowid(rowid), Integer.valueOf(0), interactionId);
                }

                return rows;
            }
        } catch (ReposException | DataAccessException | SQLException e) {
            throw new StepException(e);
        }
    }

    /**
     * Create SIF Key for each of the Pending Node XREFs.
     */
    private List<RecordKey> createRecordKeys(HubObject hubObject, List<Row> pendingXrefs) throws StepException {
        List<RecordKey> recordKeys = new ArrayList<>();
        for (Row pendingXref : pendingXrefs) {
            RecordKey recordKey = new RecordKey();

            recordKey.setSystemName(translateRowidSystemToSystemName(pendingXref));
            recordKey.setSourceKey(pendingXref.getString("PKEY_SRC_OBJECT"));
            // Period dates are copied only for version-enabled objects; otherwise they stay unset
            // on the key.
            if(hubObject.isVersionEnabled()) {
                recordKey.setPeriodStartDate((Date) pendingXref.get("PERIOD_START_DATE"));
                recordKey.setPeriodEndDate((Date) pendingXref.get("PERIOD_END_DATE"));
            }

            recordKeys.add(recordKey);
        }
        return recordKeys;
    }

    private String translateRowidSystemToSystemName(Row pendingXref) throws StepException {
        MrmSystem system = mrmRepository.findSystemById(pendingXref.getString("ROWID_SYSTEM"));
        return system.getSystem().getName();
    }

    /**
     * We have the final SIF Request Key.  Now, create a
     * SIF Request for the given UID and System|Source-Key.
     */
    protected abstract QuanotroRequest createSifRequest(String interactionId, String uid, RecordKey recordKey);

    /**
     * Execute each of the SIF Requests.
     */
    private void executeSifs(StepContext stepContext, List<QuanotroRequest> sifRequests) throws StepException {
        // Requests run in list order, which follows the path order from sortPaths.
        for (QuanotroRequest sifRequest : sifRequests) {
            stepContext.getSif().call(sifRequest);
        }
    }

    /**
     * Create the Response CO DataObject!
     */
    private DataObject createDataObject(StepContext stepContext, BusinessEntityKey beKey) {
        String beName = beKey.getName();

        DataObject dataObject = stepContext.getRepository().getCoOrsTypes().createObject(beName);
        Root root = (Root) dataObject.createDataObject(beName);
        // The rowid comes from the business-entity key, not from any pending record.
        root.setRowidObject(StepHelper.createRecordKey(beKey.getKey()).getRowid());

        return dataObject;
    }
}
