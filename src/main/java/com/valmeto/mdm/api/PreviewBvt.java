/*
 * Computes trust winners for a target record and its member records without writing to the
 * database. prepareInputData builds a PreviewBvtInput from the execution object, and initConfig
 * reads that input to resolve the base-object and XREF tables, trust settings and parent foreign
 * keys. loadWorkspace then reads the base-object rows with their XREFs, plus history XREFs when a
 * history date is given. process calculates the winners, resolves foreign-key values, adjusts hub
 * state and, for versioned tables, the aggregate period. fillResponse restores hub state
 * indicators and publishes the workspace that the public getters read.
 */
package com.valmeto.mdm.api;

import com.torsanor.util.StringUtil;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ExecutionObjectPreviewBvt;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.MrmTableQueryHelper;
import com.valmeto.mdm.boc.PctlRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.bvt.BvtHelper;
import com.valmeto.mdm.bvt.PreviewBvtHelper;
import com.valmeto.mdm.bvt.TrustWinner;
import com.valmeto.mdm.cs.steps.BESContext;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sif.message.mrm.PreviewBvtRequest;
import com.quanotro.sif.message.mrm.PreviewBvtResponse;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A call to preview the trust winners for a set of records. Does not update the database.
 */
public class PreviewBvt
        extends AbstractSifCall<PreviewBvtRequest, PreviewBvtResponse, ExecutionObjectPreviewBvt, PreviewBvt.PreviewBvtWorkspace> {

    private static final Logger LOGGER = Logger.getLogger(PreviewBvt.class);

    /**
     * Assigned only at the end of fillResponse; getWinners, getTargetBO and
     * getRecordLockedByInteractionId dereference it and throw NullPointerException before then.
     */
    private PreviewBvtWorkspace workspace;
    /**
     * Built in prepareInputData and read by initConfig, loadWorkspace, process and the workspace,
     * so prepareInputData has to run before any of them.
     */
    private PreviewBvtInput input;

    /**
     * {@inheritDoc}
     */
    class PreviewBvtWorkspace implements SifCallWorkspace {
        List<BaseObjectRow> previewBoList;
        /**
         * Stays null unless the input carries a history date.
         */
        List<XrefRow> historyXrefs;
        List<TrustWinner> winners;
        Timestamp aggregateStartDate;
        Timestamp aggregateEndDate;
        /**
         * Only the versioning branch of process sets this, so it is always false for non-versioned
         * tables.
         */
        boolean lockedByInteractionId = false;

        BaseObjectRow getTargetBaseObject() {
            String rowidObject = input.getTargetId();
            // The target id is right-padded with spaces to ROWID_LENGTH, so a short id such as
            // "123" can match a rowid value of full width. The comparison also ignores case.
            rowidObject = StringUtils.rightPad(rowidObject, StringUtil.ROWID_LENGTH);
            for (BaseObjectRow bo : this.previewBoList) {
                String boRowid = (String) bo.getRowidObject();
                if (boRowid.equalsIgnoreCase(rowidObject)) {
                    return bo;
                }
            }
            // When no loaded row matches the target, the first loaded row is used; an empty list
            // makes this throw IndexOutOfBoundsException.
            return this.previewBoList.get(0);
        }
    }

    private boolean versioning = false;
    private MrmTable boTable;
    private MrmTable xrefTable;
    private Map<String, ForeignKey> foreignKeyByColumnName;
    private Map<String, MrmSystemColumnTrust> mrmTrustSettings;

    /**
     * True if the BO table is an HM table.
     */
    private boolean isHmBo;
    /**
     * Set only for HM base objects; it is null otherwise and passed as null to the hub-state and
     * aggregate calculations.
     */
    private String smosId;

    /**
     * @param connd Hub connection data.
     * @throws ReposException
     */
    public PreviewBvt(ConnectionData connd) throws ReposException {
        // The repository is loaded once here and shared by the Deala provider and the call
        // context.
        MrmRepository repos = MetaDataUtils.getMrmRepository(connd);
        BaseSifCallContext context = new BaseSifCallContext(new DealaProvider(connd, repos), repos);
        super.setContext(context);
    }

    /**
     * Result of the call.
     */
    public List<TrustWinner> getWinners() {
        return this.workspace.winners;
    }

    public BaseObjectRow getTargetBO() {
        return this.workspace.getTargetBaseObject();
    }

    public boolean getRecordLockedByInteractionId() {
        return this.workspace.lockedByInteractionId;
    }

    @Override
    protected void initConfig(MrmRepository repos) {
        boTable = repos.findTableById(input.getTableRowId());
        // The XREF table is located by name, the base-object name plus "_XREF".
        xrefTable = repos.findTableByName(boTable.getName() + "_XREF");

        versioning = boTable.getTable().getVersioningInd();
        // Parent foreign keys keyed by column name; process passes them to FksValueProcessor to
        // resolve FK values in the winners.
        foreignKeyByColumnName = MetaDataUtils.loadParentForeignKeys(repos, boTable);
        // Trust settings cover only the non-system columns of the base object.
        mrmTrustSettings = MetaDataUtils.getTrustSettingsForColumns(repos, boTable.getNonSystemColumns());
        isHmBo = boTable.isHmTable();
        smosId = isHmBo ? HubStateUtil.getSmosId(repos.getSystems()) : null;

    }

    @Override
    protected void prepareInputData(final PreviewBvtRequest request, final ExecutionObjectPreviewBvt execProc, final Object... args) {
        // Only the promote flag comes from the request; every other input value comes from the
        // execution object.
        input = new PreviewBvtInput(execProc, request.isPromotePairedXrefs());
    }

    /**
     * Load from database for specified bo row ids
     */
    @Override
    protected PreviewBvtWorkspace loadWorkspace() throws Exception {
        PreviewBvtWorkspace ws = new PreviewBvtWorkspace();

        Deala deala = getDeala();

        // Main load
        ws.previewBoList = BaseObjectQueries.findBaseObjectByRowids(
                                        null,
                                        deala,
                                        this.boTable.getName(),
                                        TableType.XREF,
                                        input.getFilterClause(),
                                        input.getSourceRowIds());
        // A null result becomes DataAccessException SIP-22130, which carries the requested source
        // rowids.
        if (ws.previewBoList == null) {
            throw new DataAccessException("SIP-22130", input.getSourceRowIds(), null, null);
        }

        // Additional load
        if (input.getHistoryDate() != null) {
            // History is read for the rowids of the rows actually loaded, not for the raw
            // requested ids.
            List<String> rowids = new ArrayList<>();
            for (BaseObjectRow boRow : ws.previewBoList) {
                rowids.add(boRow.getRowidObject().toString());
            }
            ws.historyXrefs = BaseObjectQueries.findXrefHistoryByPeriod(
                            null,
                            deala,
                            new MrmTableQueryHelper(this.boTable),
                            rowids,
                            input.getHistoryDate(),
                            input.filterClause);
        }

        // with a filter, xrefs with HSI 0 are temporarily treated as HSI 2
        boolean filterExists = (input.getFilterClause() != null) && (input.getFilterClause().trim().length() > 0);
        // Promotion applies whenever there is no BESContext; with a context present it applies
        // only if the request asked for it. The filter only counts when it holds a non-blank
        // clause.
        boolean promotePairedXrefsEnabled = (BESContext.getContext() == null) ||
                (BESContext.getContext() != null && input.promotePairedXrefs);
        // Every XREF with HSI 0, current or historical, is raised to HSI 2 before the trust
        // calculation. fillResponse sets HSI 2 back to 0 afterwards.
        if (filterExists && promotePairedXrefsEnabled) {
            for (BaseObjectRow bo : ws.previewBoList) {
                for (XrefRow xref : bo.getXrefRows()) {
                    if (xref.getHubStateIndicator().intValue() == 0) {
                        xref.setHubStateIndicator(2);
                    }
                }
            }
            if (ws.historyXrefs != null) {
                for (XrefRow xref : ws.historyXrefs) {
                    if (xref.getHubStateIndicator().intValue() == 0) {
                        xref.setHubStateIndicator(2);
                    }
                }
            }
        }

        return ws;
    }

    @Override
    protected void process(PreviewBvtWorkspace ws) throws Exception {
        // For versioned tables the current time is used when no effective date was given.
        Timestamp effectiveDate = this.versioning ? (input.getEffectiveDate() == null ? new Timestamp(System.currentTimeMillis()) : input
                .getEffectiveDate()) : null;
        // Without a filter clause the plain BvtHelper is used. With a filter, PreviewBvtHelper
        // also receives the promote flag and the interaction id exactly as it was given, possibly
        // null.
        BvtHelper bvt = getBvtHelper(ws);

        // The history XREFs are used only when a history date is given and the table is versioned.
        // In every other case the current XREFs of every loaded row are used.
        if ((input.getHistoryDate() != null) && this.versioning) {
            // Every XREF is pointed at the target's rowid before the calculation, so all of them
            // count as belonging to the target record.
            setRowidObjectInXrefs(ws.getTargetBaseObject().getRowidObject(), ws.historyXrefs);
            ws.winners = bvt.calculateTrustWinners(ws.historyXrefs, effectiveDate, input.getHistoryDate(), input.minHSI);
        } else {
            for (BaseObjectRow boRow : ws.previewBoList) {
                setRowidObjectInXrefs(ws.getTargetBaseObject().getRowidObject(), boRow.getXrefRows());
            }
            ws.winners = bvt.calculateTrustWinners(ws.previewBoList, effectiveDate, input.minHSI);
        }

        // Foreign-key columns in the winners are resolved through the parent foreign-key map
        // loaded in initConfig.
        FksValueProcessor.processFKValues(ws.winners, this.foreignKeyByColumnName, getDeala());

        // Both hub-state steps act on the target row with the same effective and history dates.
        // The override call runs before the confirmation call.
        HubStateUtil.overrideBoHubState(ws.getTargetBaseObject(), smosId, isHmBo, effectiveDate, input.getHistoryDate());

        HubStateUtil.confirmActiveBoHubState(ws.getTargetBaseObject(), effectiveDate, input.getHistoryDate());

        // calculate aggregate start and end dates
        if (this.versioning) {
            // The aggregate period and the lock flag always use the current XREFs, even when the
            // winners came from history XREFs.
            List<XrefRow> xrefs = collectXrefRows(ws.previewBoList);
            ws.aggregateStartDate = VersioningUtil.calculateAggregateStartDate(xrefs, effectiveDate, smosId, isHmBo);
            ws.aggregateEndDate = VersioningUtil.calculateAggregateEndDate(xrefs, effectiveDate, smosId, isHmBo);
            ws.lockedByInteractionId = VersioningUtil.calculateLockedByInteractionId(xrefs, input.interactionId, effectiveDate, smosId, isHmBo);
        }
    }

    /**
     * This mutates the rows in place; nothing restores the original rowid object afterwards.
     */
    private void setRowidObjectInXrefs(Object rowidObjectOfTargetBo, List<XrefRow> xrefRows) {
        for (XrefRow xrefRow : xrefRows) {
            xrefRow.setRowidObject(rowidObjectOfTargetBo);
        }
    }

    private List<XrefRow> collectXrefRows(List<BaseObjectRow> boList) {
        List<XrefRow> xrefs = new ArrayList<>();
        for (BaseObjectRow bo : boList) {
            xrefs.addAll(bo.getXrefRows());
        }
        return xrefs;
    }

    /**
     * Intentionally empty, because a preview must leave the database unchanged.
     */
    @Override
    protected void flushDb() throws SQLException, DataAccessException {
        // no flush
    }

    private BvtHelper getBvtHelper(PreviewBvtWorkspace ws) {
        if (StringUtils.isEmpty(input.getFilterClause())) {
            return new BvtHelper(this.mrmTrustSettings, this.boTable, this.xrefTable, shouldProcessPctl(ws.previewBoList));
        }
        return new PreviewBvtHelper(this.mrmTrustSettings,
                this.boTable,
                this.xrefTable,
                shouldProcessPctl(ws.previewBoList),
                input.promotePairedXrefs,
                input.originalInteractionId);
    }

    /**
     * @param previewBoList
     * @return true if we need to process pinned cell values.
     */
    private boolean shouldProcessPctl(List<BaseObjectRow> previewBoList) {
        // if interaction id was not specified in the request then don't process pctl
        if (input.interactionId <= 0) {
            return false;
        }
        // if interaction id was specified in request, then make sure that one of the bos has the same interaction id in pctl row.
        // otherwise we will not even try to process pinned cell value.
        for (BaseObjectRow bo : previewBoList) {
            PctlRow pctlRow = bo.getPctlRow();
            if (pctlRow != null) {
                Long id = pctlRow.getInteractionId();
                if (id != null && id.longValue() == input.interactionId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void fillResponse(PreviewBvtWorkspace ws, PreviewBvtResponse response) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("PreviewBvt for " + input + " is done.");
        }
        // Set HSI back to its original value
        for (BaseObjectRow bo : ws.previewBoList) {
            for (XrefRow xref : bo.getXrefRows()) {
                if (xref.getHubStateIndicator().intValue() == 2) {
                    xref.setHubStateIndicator(0);
                }
            }
        }
        if (ws.historyXrefs != null) {
            for (XrefRow xref : ws.historyXrefs) {
                if (xref.getHubStateIndicator().intValue() == 2) {
                    xref.setHubStateIndicator(0);
                }
            }
        }
        // The workspace is published only here, which makes the public getters usable.
        workspace = ws;
        response.setAggregatePeriodStartDate(ws.aggregateStartDate);
        response.setAggregatePeriodEndDate(ws.aggregateEndDate);
    }

    //
    // Inner classes
    //

    /**
     * Internal class to handle all inputs in one place.
     */
    static class PreviewBvtInput {
        private String tableRowId;
        private String username;
        private String[] memberIds;
        private String filterClause;
        private Timestamp effectiveDate;
        private Timestamp historyDate;
        /**
         * Filled from the execution object's getMaxHsi value and passed to the trust calculation
         * as its HSI limit.
         */
        private int minHSI;
        /**
         * Stays 0 when no interaction id was given; shouldProcessPctl treats any value of 0 or
         * less as absent.
         */
        private long interactionId;
        /**
         * Keeps the interaction id as given, including null, for PreviewBvtHelper.
         */
        private Long originalInteractionId;
        private String targetId;
        private boolean promotePairedXrefs;

        /**
         * Full contructor.
         * 
         * @param aTableRowId ROWID_TABLE value
         * @param aUsername username
         * @param aTargetId target id
         * @param aMemberIdList optional, list of secondary target id's in format '000000000000000~000000000000000'
         * @param aFilterClause optional
         * @param aeffectiveDate optional
         * @param ahistoryDate optional
         * @param aminHSI
         * @param aInteractionId
         * @param promotePairedXrefs optional
         */
        PreviewBvtInput(
                String aTableRowId,
                String aUsername,
                String aTargetId,
                String aMemberIdList,
                String aFilterClause,
                Timestamp aeffectiveDate,
                Timestamp ahistoryDate,
                int aminHSI,
                Long aInteractionId,
                boolean promotePairedXrefs) {
            tableRowId = aTableRowId;
            username = aUsername;
            // The target id is always the first source id. For example, target "A" with members
            // "B~C" gives "A~B~C", which splits into three ids; a null or empty member list leaves
            // just "A". A null target id with no members makes the split throw
            // NullPointerException.
            if ((aMemberIdList != null) && (aMemberIdList.length() > 0)) {
                aMemberIdList = aTargetId + "~" + aMemberIdList;
            } else
                aMemberIdList = aTargetId;
            targetId = aTargetId;
            memberIds = aMemberIdList.split("~");
            filterClause = aFilterClause;
            effectiveDate = aeffectiveDate;
            historyDate = ahistoryDate;
            minHSI = aminHSI;
            // The id is unboxed only when it is non-null, so a missing id leaves interactionId at
            // 0.
            if (aInteractionId != null) {
                interactionId = aInteractionId;
            }
            originalInteractionId = aInteractionId;
            this.promotePairedXrefs = promotePairedXrefs;
        }

        /**
         * @param previewBvtObject
         */
        PreviewBvtInput(ExecutionObjectPreviewBvt previewBvtObject, boolean promotePairedXrefs) {
            // The execution object's getMaxHsi value fills the minHSI field.
            this(previewBvtObject.getRowIdTable(), previewBvtObject.getUserName(),
                    previewBvtObject.getTargetId(), previewBvtObject.getMemberIdList(), previewBvtObject.getFilterClause(),
                    previewBvtObject.getEffectiveDate(), previewBvtObject.getHistoryDate(),
                    previewBvtObject.getMaxHsi(), previewBvtObject.getInteractionId(), promotePairedXrefs);
        }

        // --- Required ---

        String getUsername() {
            return username;
        }

        String getTableRowId() {
            return tableRowId;
        }

        String[] getSourceRowIds() {
            return memberIds;
        }

        @Override
        public String toString() {
            // Joins the source ids with ", ", for example "A, B, C"; this is what the debug log in
            // fillResponse prints.
            StringBuffer sb = new StringBuffer();
            int i = 0;
            for (String m : memberIds) {
                if (i++ != 0) {
                    sb.append(", ");
                }
                sb.append(m);
            }
            return sb.toString();
        }

        // --- Optional ---

        String getFilterClause() {
            return filterClause;
        }

        /**
         * A fixed value, independent of the request.
         */
        String getMatchRule() {
            return "XMLAPI";
        }

        Timestamp getEffectiveDate() {
            return effectiveDate;
        }

        Timestamp getHistoryDate() {
            return historyDate;
        }

        int getMinHSI() {
            return minHSI;
        }

        String getTargetId() {
            return targetId;
        }
    }
}
