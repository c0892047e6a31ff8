package com.valmeto.mdm.cs.util;

import com.quanotro.sam.SecureResource;
import com.torsanor.cmx.server.datalayer.TableType;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.sam.AuthorizationDecision;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.Map;

/**
 * Loads a table of a base object when an option of the request asks for it and the user may read
 * it: the base object table always, the cross-reference table for XREF and the options computed
 * from cross-references (PENDING_XREF, DELETED_XREF, CONTRIBUTING_XREF, XREF_TRUST, TRUST, BVT),
 * the cross-reference history for HISTORY and the match table for MATCH. Administrators read all;
 * other users need READ on the table's secure resource. Of the cross-reference rows, the pending
 * ones are kept for PENDING_XREF, the deleted ones for DELETED_XREF and the others for the other
 * options.
 */
public class DataLoadAndShowDecision extends DataDecision {

    private final StepContext stepContext;

    private final String boTableName;

    private Map<String, AuthorizationDecision> decisions;

    public DataLoadAndShowDecision(StepContext stepContext, String boTableName) {
        this.stepContext = stepContext;
        this.boTableName = boTableName;
    }

    @Override
    public boolean isLoad(TableType tableType) {
        switch (tableType) {
            case BASE_OBJECT:
                return isShow(QuanotroObjectType.BASE_OBJECT);
            case XREF:
                return (hasOption("XREF") || hasOption("PENDING_XREF") || hasOption("CONTRIBUTING_XREF")
                        || hasOption("DELETED_XREF") || hasOption("XREF_TRUST") || hasOption("TRUST") || hasOption("BVT"))
                        && isShow(QuanotroObjectType.XREF);
            case XREF_HISTORY:
                return hasOption("HISTORY") && isShow(QuanotroObjectType.XREF_HISTORY);
            case MATCHED:
                return hasOption("MATCH") && isShow(QuanotroObjectType.BASE_OBJECT);
            default:
                return false;
        }
    }

    @Override
    public boolean isLoad(XrefRow row) {
        HubStateIndicator state = HubStateIndicator.fromValue(row.getHubStateIndicator());
        if (state.isPending() || state.isDeleted()) {
            return hasOption(state.isPending() ? "PENDING_XREF" : "DELETED_XREF");
        }
        return hasOption("XREF") || hasOption("CONTRIBUTING_XREF") || hasOption("XREF_TRUST") || hasOption("TRUST")
                || hasOption("BVT");
    }

    /**
     * @return true when the user may read the base object's resource of the type
     */
    public boolean isShow(QuanotroObjectType type) {
        if (stepContext.isAdministrator()) {
            return true;
        }
        if (decisions == null) {
            decisions = stepContext.getAuthorizationDecisionsForBO(boTableName, PrivilegeType.READ);
        }
        AuthorizationDecision decision = decisions.get(
                SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(), type.makeUid(boTableName)));
        return decision != null && decision.isAllowed();
    }

    /**
     * @return true when the user may read the secure resource, one of the base object's
     */
    public boolean isAllowed(SecureResource resource) {
        if (stepContext.isAdministrator()) {
            return true;
        }
        if (decisions == null) {
            decisions = stepContext.getAuthorizationDecisionsForBO(boTableName, PrivilegeType.READ);
        }
        AuthorizationDecision decision = decisions.get(resource.getResourceUid());
        return decision != null && decision.isAllowed();
    }
}
