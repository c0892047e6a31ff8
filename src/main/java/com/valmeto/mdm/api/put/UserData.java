package com.valmeto.mdm.api.put;

import com.valmeto.mdm.boc.BaseObjectRow;
import com.quanotro.sif.message.HubStateIndicator;

/**
 * What a put learns from the hub state rules before it writes: the record it puts into, the hub
 * state to give the incoming cross-reference row and the record, and whether the record's best
 * version must be computed again.
 */
public class UserData {

    private final BaseObjectRow bo;

    private HubStateIndicator xrefHubState;

    private HubStateIndicator boHubState;

    private boolean refreshBvt;

    public UserData(BaseObjectRow bo) {
        this.bo = bo;
    }

    /**
     * @return the record with its cross-reference rows; a new record has none
     */
    public BaseObjectRow getBo() {
        return bo;
    }

    public HubStateIndicator getXrefHubState() {
        return xrefHubState;
    }

    public void setXrefHubState(HubStateIndicator xrefHubState) {
        this.xrefHubState = xrefHubState;
    }

    public HubStateIndicator getBoHubState() {
        return boHubState;
    }

    public void setBoHubState(HubStateIndicator boHubState) {
        this.boHubState = boHubState;
    }

    public boolean isRefreshBvt() {
        return refreshBvt;
    }

    public void setRefreshBvt(boolean refreshBvt) {
        this.refreshBvt = refreshBvt;
    }
}
