/*
 * Chooses a hub state action from the operation and the incoming and existing states, then applies
 * it to one record and its cross-reference rows. initializeVariables collects the affected rows
 * into m_affectedXrefs and fixes their new state. The lock check, setHubStateOfBo, the do methods
 * and addToSqlBuffer all read that list, so initializeVariables must run first. setHubStateOfBo
 * sets m_newBoState, which the later hooks read. States are changed on the in-memory rows first
 * and written by addToSqlBuffer.
 */
package com.valmeto.mdm.statemanagement;

import com.valmeto.mdm.api.put.UserData;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.versioning.VersionPeriod;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.HubStateIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The hub state rules. An action sets the state of the incoming cross-reference rows (those of the
 * incoming source key and system, or the one named by its rowid; all rows of the record for a
 * record delete), and the record takes the highest state its rows then have: active over pending
 * over deleted.
 */
class HubStateProcessor extends HubStateProcessorAbstract {

    /**
     * Target state of every affected row, fixed once per call by initializeVariables.
     */
    private HubStateIndicator m_newXrefState;

    /**
     * Record state before the change; addToSqlBuffer writes the record only when the new state
     * differs from it.
     */
    private HubStateIndicator m_oldBoState;

    /**
     * Null until setHubStateOfBo runs, and setRefreshBvt dereferences it, so that hook depends on
     * this order.
     */
    private HubStateIndicator m_newBoState;

    HubStateProcessor(HubStateModule hubModule, MrmRepository repos, MrmBaseObject bo) {
        super(hubModule, repos, bo);
    }

    @Override
    HubStateAction getAction(HubStateModule hubModule, HubStateManagerInput hsmInput) {
        HubStateIndicator incoming = hsmInput.getIncomingState();
        HubStateIndicator existing = hsmInput.getExistingXrefState();
        switch (hubModule) {
            case DELETE:
                // Only active or pending rows can be deleted; a deleted or undefined row gives
                // DELETE_NOT_ALLOWED.
                return existing.isActive() || existing.isPending() ? HubStateAction.DELETE : HubStateAction.DELETE_NOT_ALLOWED;
            case PROMOTE:
                return existing.isPending() ? HubStateAction.PROMOTE : HubStateAction.PROMOTE_NOT_ALLOWED;
            case RESTORE:
                return existing.isDeleted() ? HubStateAction.RESTORE : HubStateAction.RESTORE_NOT_ALLOWED;
            case PUT:
            default:
                // With no existing row a put inserts. Example: incoming deleted with no record yet
                // gives INSERT_THEN_DELETE_BO, a record born deleted; incoming deleted with an
                // existing record gives a plain INSERT.
                if (existing.isUndefined()) {
                    return incoming.isDeleted() && hsmInput.getExistingBoState().isUndefined()
                            ? HubStateAction.INSERT_THEN_DELETE_BO : HubStateAction.INSERT;
                }
                if (existing.isDeleted()) {
                    // A put cannot revive a deleted row: asking for active or pending gives
                    // RESTORE_NOT_ALLOWED, while deleted or undefined gives UPDATE and the row
                    // stays deleted.
                    return incoming.isActive() || incoming.isPending() ? HubStateAction.RESTORE_NOT_ALLOWED
                            : HubStateAction.UPDATE;
                }
                if (existing.isPending()) {
                    // Example: for a pending row, incoming active gives PROMOTE, incoming deleted
                    // gives DELETE, and pending or undefined gives UPDATE.
                    return incoming.isActive() ? HubStateAction.PROMOTE
                            : incoming.isDeleted() ? HubStateAction.DELETE : HubStateAction.UPDATE;
                }
                // an active row can be updated or deleted, but not made pending again
                return incoming.isPending() ? HubStateAction.UNDEFINED
                        : incoming.isDeleted() ? HubStateAction.DELETE : HubStateAction.UPDATE;
        }
    }

    /**
     * A delete must ask for the deleted state.
     */
    @Override
    void validateHsmInputData(HubStateAction hsmAction, HubStateManagerInput hsmInput) {
        if ((hsmAction == HubStateAction.DELETE || hsmAction == HubStateAction.DELETE_BO)
                && !hsmInput.getIncomingState().isDeleted()) {
            throw new SipRuntimeException("SIP-40405", hsmAction, hsmInput.getIncomingState());
        }
    }

    @Override
    void initializeVariables(HubStateAction hsmAction, HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        // The lists and the flag are rebuilt on each call so nothing carries over from an earlier
        // record.
        m_affectedXrefs = new ArrayList<>();
        m_xrefToDeleteList = new ArrayList<>();
        m_refreshBvt = false;
        m_newXrefState = newXrefState(hsmAction, hsmInput);
        m_oldBoState = HubStateIndicator.fromValue(boRow == null ? null : boRow.getHubStateIndicator());
        List<XrefRow> xrefs = boRow == null ? new ArrayList<XrefRow>() : boRow.getXrefRows();
        for (XrefRow xref : xrefs) {
            // DELETE_BO takes every row of the record. Both insert actions take none, because the
            // incoming row is not stored yet. Other actions take the rows isIncoming matches.
            if (hsmAction == HubStateAction.DELETE_BO || (hsmAction != HubStateAction.INSERT
                    && hsmAction != HubStateAction.INSERT_THEN_DELETE_BO && isIncoming(xref, hsmInput))) {
                m_affectedXrefs.add(xref);
            }
        }
        if (hsmAction == HubStateAction.DELETE || hsmAction == HubStateAction.DELETE_BO) {
            // Every affected row of a delete is also listed for deletion in the inherited
            // m_xrefToDeleteList.
            m_xrefToDeleteList.addAll(m_affectedXrefs);
            // where the base object allows no gaps between active periods, a delete of one version
            // may not leave a gap between the versions of its source key that stay active
            if (hsmAction == HubStateAction.DELETE && !m_gapAllowedForActivePeriods) {
                // Passed all rows of the record, not only the affected ones, so the check can see
                // the versions that stay.
                checkNoGapLeft(xrefs, hsmInput);
            }
        }
    }

    private static boolean isIncoming(XrefRow xref, HubStateManagerInput hsmInput) {
        return HubStateUtil.isIncoming(xref, hsmInput.getIncomingRowidSystem(), hsmInput.getIncomingPkeySrcObject(),
                hsmInput.getIncomingRowidXref());
    }

    /**
     * Passes no row rowid, so it matches every row of the source key even when the input names a
     * single row.
     */
    private static boolean isOfIncomingKey(XrefRow xref, HubStateManagerInput hsmInput) {
        return HubStateUtil.isIncoming(xref, hsmInput.getIncomingRowidSystem(), hsmInput.getIncomingPkeySrcObject(), null);
    }

    /**
     * Throws SIP-14413 when adjacent active versions of the key that stay would not meet. Example:
     * versions A, B and C are active and B is deleted; A and C become neighbours, and a gap
     * between A's period and C fails the delete.
     */
    private void checkNoGapLeft(List<XrefRow> xrefs, HubStateManagerInput hsmInput) {
        List<XrefRow> staying = new ArrayList<>();
        for (XrefRow xref : xrefs) {
            if (!m_affectedXrefs.contains(xref) && HubStateUtil.isActive(xref) && isOfIncomingKey(xref, hsmInput)) {
                staying.add(xref);
            }
        }
        VersionPeriod.sortXrefVersions(staying);
        for (int i = 0; i < staying.size() - 1; i++) {
            if (VersionPeriod.getPeriod(staying.get(i)).isGap(staying.get(i + 1))) {
                throw new SipRuntimeException("SIP-14413");
            }
        }
    }

    private static HubStateIndicator newXrefState(HubStateAction hsmAction, HubStateManagerInput hsmInput) {
        HubStateIndicator incoming = hsmInput.getIncomingState();
        // Example: RESTORE asking for pending gives PENDING, and asking for anything else gives
        // ACTIVE. UPDATE with an undefined incoming state keeps the row's existing state. Actions
        // not listed fall to the INSERT rule, which defaults to ACTIVE.
        switch (hsmAction) {
            case DELETE:
            case DELETE_BO:
            case INSERT_THEN_DELETE_BO:
                return HubStateIndicator.DELETED;
            case PROMOTE:
                return HubStateIndicator.ACTIVE;
            case RESTORE:
                return incoming.isPending() ? HubStateIndicator.PENDING : HubStateIndicator.ACTIVE;
            case UPDATE:
                return incoming.isUndefined() ? hsmInput.getExistingXrefState() : incoming;
            case INSERT:
            default:
                return incoming.isUndefined() ? HubStateIndicator.ACTIVE : incoming;
        }
    }

    /**
     * Locked when one of the rows to change is pending in another interaction.
     */
    @Override
    boolean isRecordLocked(HubStateAction hsmAction, HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        // A pending row locks only when it has an interaction id other than the input's; with a
        // null interaction id on the input, any such row locks.
        for (XrefRow xref : m_affectedXrefs) {
            if (HubStateUtil.isPending(xref) && xref.getInteractionId() != null
                    && !xref.getInteractionId().equals(hsmInput.getInteractionId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    void setHubStateOfBo(HubStateAction hsmAction, HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        if (hsmAction == HubStateAction.DELETE_BO || hsmAction == HubStateAction.INSERT_THEN_DELETE_BO) {
            m_newBoState = HubStateIndicator.DELETED;
            return;
        }
        // An inserted row is not yet among the record's rows, so its new state seeds the result.
        // Other actions start at DELETED, so a record whose rows are all deleted ends deleted.
        HubStateIndicator highest = hsmAction == HubStateAction.INSERT ? m_newXrefState : HubStateIndicator.DELETED;
        if (boRow != null) {
            for (XrefRow xref : boRow.getXrefRows()) {
                HubStateIndicator state = m_affectedXrefs.contains(xref) ? m_newXrefState
                        : HubStateIndicator.fromValue(xref.getHubStateIndicator());
                // Ranking uses the numeric getValue() order, and only an active or pending row can
                // raise the result. Affected rows count with their new state. Example: a record
                // has an active row and a pending row, and the active one is deleted; the result
                // is pending.
                if (state.getValue() > highest.getValue() && (state.isActive() || state.isPending())) {
                    highest = state;
                }
            }
        }
        m_newBoState = highest;
    }

    @Override
    void setXrefOfIncomingRecordForPut(HubStateAction hsmAction, HubStateManagerInput hsmInput) {
        // Null for inserts, as no row is affected; when several rows of the key match, the first
        // is taken.
        m_xrefOfIncomingRecordForPut = m_affectedXrefs.isEmpty() ? null : m_affectedXrefs.get(0);
    }

    @Override
    void doInsert(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        // the incoming row does not exist yet: the put writes it in the state of the user data
    }

    @Override
    void doUpdate(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        // Changes only the in-memory rows; addToSqlBuffer writes them.
        setAffectedStates();
    }

    @Override
    void doPromote(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        setAffectedStates();
    }

    @Override
    void doDelete(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        setAffectedStates();
    }

    @Override
    void doDeleteBo(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        setAffectedStates();
    }

    @Override
    void doInsertThenDeleteBo(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        // the put writes the new row deleted; the record is deleted with it
    }

    @Override
    void doRestore(HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        setAffectedStates();
    }

    /**
     * addToSqlBuffer reads the value back from these rows, so this must run before it.
     */
    private void setAffectedStates() {
        for (XrefRow xref : m_affectedXrefs) {
            xref.setHubStateIndicator(m_newXrefState.getValue());
        }
    }

    /**
     * The best version must be computed again when the record stays in effect and one of its rows
     * changed or came in.
     */
    @Override
    void setRefreshBvt(HubStateAction hsmAction, HubStateManagerInput hsmInput, BaseObjectRow boRow) {
        // Needs m_newBoState, so setHubStateOfBo must run first; a deleted record gets false.
        m_refreshBvt = !m_newBoState.isDeleted();
    }

    @Override
    void setUserDataForPut(UserData userData) {
        userData.setXrefHubState(m_newXrefState);
        userData.setBoHubState(m_newBoState);
        userData.setRefreshBvt(m_refreshBvt);
    }

    /**
     * Writes the states of the changed rows and of the record.
     */
    @Override
    void addToSqlBuffer(Deala deala, BaseObjectRow boRow) {
        try {
            // Each affected row is written by its rowid, with the state its in-memory row holds,
            // into the base object's _XREF table.
            for (XrefRow xref : m_affectedXrefs) {
                deala.update("UPDATE " + m_boName + "_XREF SET HUB_STATE_IND = ? WHERE ROWID_XREF = ?",
                        xref.getHubStateIndicator(), xref.getRowidXref());
            }
            // The record is written only when it exists and its state changed, and its in-memory
            // copy takes the new state as well.
            if (boRow != null && m_newBoState != m_oldBoState) {
                boRow.setHubStateIndicator(m_newBoState.getValue());
                deala.update("UPDATE " + m_boName + " SET HUB_STATE_IND = ? WHERE ROWID_OBJECT = ?",
                        m_newBoState.getValue(), boRow.getRowidObject());
            }
        } catch (SQLException e) {
            // Any SQL failure ends the write with SIP-14119 naming the base object.
            throw new SipRuntimeException("SIP-14119", m_boName, null, e);
        }
    }

    HubStateIndicator getNewBoState() {
        return m_newBoState;
    }
}
