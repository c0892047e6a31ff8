package com.valmeto.mdm.cs.steps.provider;

import com.valmeto.mdm.cs.server.invoker.Simple;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.EnumSet;
import java.util.Set;

/**
 * What the cross-references of an entity are read for: the entity's root node and record, the
 * states of the cross-reference rows wanted, or only the rows that contribute a value to the best
 * version of the truth.
 */
public class GetSourceSystemProviderParams {

    private Simple root;

    private String rootRowId;

    private Set<HubStateIndicator> recordStates = EnumSet.of(HubStateIndicator.ACTIVE);

    private boolean contributorsOnly;

    public Simple getRoot() {
        return root;
    }

    public void setRoot(Simple root) {
        this.root = root;
    }

    public String getRootRowId() {
        return rootRowId;
    }

    public void setRootRowId(String rootRowId) {
        this.rootRowId = rootRowId;
    }

    public Set<HubStateIndicator> getRecordStates() {
        return recordStates;
    }

    public void setRecordStates(Set<HubStateIndicator> recordStates) {
        this.recordStates = recordStates;
    }

    public boolean isContributorsOnly() {
        return contributorsOnly;
    }

    public void setContributorsOnly(boolean contributorsOnly) {
        this.contributorsOnly = contributorsOnly;
    }
}
