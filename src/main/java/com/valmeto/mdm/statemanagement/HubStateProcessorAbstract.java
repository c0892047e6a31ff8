/*
 * Drives a hub-state change for one incoming record against a base object and its cross-reference
 * table. Each entry method fixes an action and hands over to runHubStateProcess, except execute,
 * which passes none. That run validates the input, settles the action, stops on a locked record,
 * then calls the subclass hooks in a fixed order. The hooks record their results in the protected
 * fields, and callers read them back afterwards through refreshBvt, getXrefToDeleteList and
 * getAffectedXrefList.
 */
package com.valmeto.mdm.statemanagement;

import com.valmeto.mdm.api.put.UserData;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.cs.util.BeCustomHSMFlag;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema data (base object, its columns, its cross-reference table, the gap rule) is taken from
 * the repository once at construction; the remaining fields hold per-run results filled by the
 * subclass hooks.
 */
abstract class HubStateProcessorAbstract {
    private final HubStateModule m_hubModule;
    
    protected final String m_boName;
    protected final MrmBaseObject m_bo;
    protected final MrmTable m_xref;
    protected final List<MrmColumn> m_boColumns;
    protected final boolean m_gapAllowedForActivePeriods;
    protected XrefRow m_xrefOfIncomingRecordForPut;
    protected boolean m_refreshBvt;
    protected List<XrefRow> m_xrefToDeleteList = new ArrayList<>();
    protected List<String> m_columnsToCopyForPromoteList;
    protected List<XrefRow> m_affectedXrefs;
    
    
    HubStateProcessorAbstract(
        HubStateModule hubModule, 
        MrmRepository repos, 
        MrmBaseObject bo
    ) {
        m_hubModule = hubModule;
        m_boName = bo.getName();
        m_bo = bo;
        // The cross-reference table is found by appending "_XREF" to the base object name, so a
        // base object named PARTY uses PARTY_XREF.
        m_xref = repos.findTableByName(m_boName + "_XREF");
        
        m_boColumns = bo.getColumns();
        m_gapAllowedForActivePeriods = determineIfGapIsAllowedForActivePeriods(bo.getTable().getNonContiguousInd());
    }
    
    // ----------------------------------------------------------------------------
    // entry methods for all modules
    // ----------------------------------------------------------------------------
    
    final void execute(HubStateManagerInput hsmInput, UserData userData) {
        // A null action makes runHubStateProcess ask getAction to derive one from the module and
        // input states. setUserDataForPut runs afterwards, so it sees the fields the run has
        // filled.
        runHubStateProcess(m_hubModule, null, hsmInput, userData.getBo());
        setUserDataForPut(userData);
    }
    
    final void promote(
        HubStateManagerInput hsmInput, 
        BaseObjectRow boRow,
        String columnsToCopy
    ) {
        // The columns to copy are resolved before the run so that doPromote can read them from
        // m_columnsToCopyForPromoteList.
        m_columnsToCopyForPromoteList = HubStateUtil.getUserColumnNames(m_bo, columnsToCopy);
        runHubStateProcess(m_hubModule, HubStateAction.PROMOTE, hsmInput, boRow);
    }
    
    final void delete(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        runHubStateProcess(m_hubModule, HubStateAction.DELETE, hsmInput, boRow);
    }
    
    final void deleteBo(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        runHubStateProcess(m_hubModule, HubStateAction.DELETE_BO, hsmInput, boRow);
    }
    
    final void restore(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        runHubStateProcess(m_hubModule, HubStateAction.RESTORE, hsmInput, boRow);
    }
    
    final boolean refreshBvt() {
        return m_refreshBvt;
    }
    
    final List<XrefRow> getXrefToDeleteList() {
        return m_xrefToDeleteList;
    }
    
    final List<XrefRow> getAffectedXrefList() {
        // Returns a new empty list when no affected cross-references were recorded, so callers
        // never get null; anything added to that empty list is not kept.
        return m_affectedXrefs == null ? new ArrayList<XrefRow>() : m_affectedXrefs;
    }
    
    // ----------------------------------------------------------------------------
    // step methods
    // ----------------------------------------------------------------------------
    
    private boolean determineIfGapIsAllowedForActivePeriods(Integer nonContiguousInd) {
        // Only an indicator of exactly 2 allows gaps; a null indicator throws NullPointerException
        // when unboxed.
        return nonContiguousInd.intValue() == 2;
    }
    
    private void runHubStateProcess(
        HubStateModule hubModule,
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput,
        BaseObjectRow boRow
    ) {
        // Runs before the action is derived, so getAction only ever sees valid states and a
        // non-null source key and system.
        checkGeneralRequirements(hsmInput);
        // Only execute passes a null action; promote, delete, deleteBo and restore fix theirs.
        if (hsmAction == null) {
            hsmAction = getAction(hubModule, hsmInput);
        }
        // with the BE custom flag set, a PUT that would be "restore not allowed" (or an update of a
        // deleted record with undefined incoming state) is translated to a restore
        if (((hsmAction == HubStateAction.RESTORE_NOT_ALLOWED) || (hsmAction == HubStateAction.UPDATE
                && hsmInput.getIncomingState().isUndefined() && hsmInput.getExistingXrefState().isDeleted() && hsmInput.getExistingBoState().isDeleted()))
                && hubModule == HubStateModule.PUT && BeCustomHSMFlag.get()) {
            hsmAction = HubStateAction.RESTORE;
        }
        // Runs after the PUT translation above, so a RESTORE_NOT_ALLOWED turned into RESTORE
        // passes here; otherwise it fails with SIP-40402.
        checkHsmAction(hsmAction);
        validateHsmInputData(hsmAction, hsmInput);
        
        // Initialization comes before the lock check, so a locked record throws after the subclass
        // has set its variables but before any state is changed.
        initializeVariables(hsmAction, hsmInput, boRow);
        
        if (isRecordLocked(hsmAction, hsmInput, boRow)) {
            // The message argument joins system and source key with a slash, e.g. system SYS1 and
            // key 123 give "SYS1/123".
            throw new SipRuntimeException(
                "SIP-40404", 
                new String[] {hsmInput.getIncomingRowidSystem() + "/" + hsmInput.getIncomingPkeySrcObject()}, 
                null, 
                null
            );
        }
        
        // Order matters: the base object state is set first, then the incoming cross-reference for
        // PUT, then the action runs, and the refresh flag is decided last from the result.
        setHubStateOfBo(hsmAction, hsmInput, boRow);
        
        setXrefOfIncomingRecordForPut(hsmAction, hsmInput);
        
        executeHubStateAction(hsmAction, hsmInput, boRow);
        
        setRefreshBvt(hsmAction, hsmInput, boRow);
    }
    
    private void checkGeneralRequirements(HubStateManagerInput hsmInput) {
        // Any one of the three states being invalid rejects the whole call with SIP-40400.
        if (hsmInput.getIncomingState().isInvalid() || hsmInput.getExistingXrefState().isInvalid() || hsmInput.getExistingBoState().isInvalid()) {
            throw new SipRuntimeException("SIP-40400");
        }
        
        // Both the source key and the system id are required; either being null gives SIP-40401.
        if (hsmInput.getIncomingPkeySrcObject() == null || hsmInput.getIncomingRowidSystem() == null) {
            throw new SipRuntimeException("SIP-40401");
        }
    }
    
    private void checkHsmAction(HubStateAction hsmAction) {
        // The NOT_ALLOWED actions and UNDEFINED are rejected here; every other action reaches
        // executeHubStateAction.
        switch (hsmAction) {
            case PROMOTE_NOT_ALLOWED:
            case DELETE_NOT_ALLOWED:
            case RESTORE_NOT_ALLOWED:
                throw new SipRuntimeException("SIP-40402");
            case UNDEFINED:
                throw new SipRuntimeException("SIP-40403");
            default:
                break;
        }
    }
    
    /**
     * Called only when the entry method passed no action, which in the shown entry points is
     * execute.
     */
    abstract HubStateAction getAction(
        HubStateModule hubModule,
        HubStateManagerInput hsmInput
    );
    
    abstract void validateHsmInputData(
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput
    );
    
    abstract void initializeVariables(
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput, 
        BaseObjectRow boRow
    );
    
    abstract boolean isRecordLocked(
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput,
        BaseObjectRow boRow
    );
    
    abstract void setHubStateOfBo(
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput,
        BaseObjectRow boRow
    );
    
    abstract void setXrefOfIncomingRecordForPut(
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput
    );
    
    private void executeHubStateAction(
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput,
        BaseObjectRow boRow
    ) {
        // Each supported action maps to exactly one do* hook; an action that passes checkHsmAction
        // but has no case here reaches the default and throws.
        switch (hsmAction) {
            case INSERT:
                doInsert(hsmInput, boRow);
                break;
            case UPDATE:
                doUpdate(hsmInput, boRow);
                break;
            case PROMOTE:
                doPromote(hsmInput, boRow);
                break;
            case DELETE:
                doDelete(hsmInput, boRow);
                break;
            case DELETE_BO:
                doDeleteBo(hsmInput, boRow);
                break;
            case INSERT_THEN_DELETE_BO:
                doInsertThenDeleteBo(hsmInput, boRow);
                break;
            case RESTORE:
                doRestore(hsmInput, boRow);
                break;
            default:
                throw new SipRuntimeException("Coding Error. Action not supported. " + hsmAction);
        }
    }
    
    abstract void doInsert(HubStateManagerInput hsmInput, BaseObjectRow boRow);
    abstract void doUpdate(HubStateManagerInput hsmInput, BaseObjectRow boRow);
    abstract void doPromote(HubStateManagerInput hsmInput, BaseObjectRow boRow);
    abstract void doDelete(HubStateManagerInput hsmInput, BaseObjectRow boRow);
    abstract void doDeleteBo(HubStateManagerInput hsmInput, BaseObjectRow boRow);
    abstract void doInsertThenDeleteBo(HubStateManagerInput hsmInput, BaseObjectRow boRow);
    abstract void doRestore(HubStateManagerInput hsmInput, BaseObjectRow boRow);
    
    abstract void setRefreshBvt(
        HubStateAction hsmAction,
        HubStateManagerInput hsmInput,
        BaseObjectRow boRow
    );
    
    abstract void setUserDataForPut(
        UserData userData
    );
    
    abstract void addToSqlBuffer(
        Deala deala,
        BaseObjectRow boRow
    );
    
    //----------------------------------------------------------
    // Helper methods used for all modules
    //----------------------------------------------------------
    
    protected boolean isCalledByModule(
        HubStateModule check
    ) {
        // Compares against the module given at construction, not the module passed into
        // runHubStateProcess.
        return m_hubModule.equals(check);
    }
 
}
