/*
 * Carries the options for loading the records related to one business entity: the anchor key, the
 * paging, which hub states to include, relationship and entity type filters, labels, direction,
 * effective date and several read flags. Record states are kept as HubStateIndicator values. They
 * can be given as enum values directly or as strings that are parsed. If none are given they read
 * as ACTIVE only. List getters never hand back null for the type filters. A few setters return
 * this so calls can be chained, while the rest are void.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Parameters and filter necessary fo the getRelated step. */
public class GetRelatedParams {
    /**
     * Collections.singletonList is immutable, and getRecordStates returns this instance itself
     * when no states were set, so callers must not add to or remove from that list.
     */
    private static final List<HubStateIndicator> ACTIVE_HSI = Collections.singletonList(HubStateIndicator.ACTIVE);

    private BusinessEntityKey businessEntityKey;

    private Pager pager;

    /**
     * Null means no states were chosen and reads as ACTIVE only. An explicitly empty list is kept
     * and returned as empty, not replaced by ACTIVE.
     */
    private List<HubStateIndicator> recordStates;

    private List<String> relationshipTypes;

    private String entityLabel;

    private List<String> entityTypes;

    private String relationshipLabel;

    private boolean honorDirection;

    private Date effectiveDate;

    /**
     * Defaults: system fields are read unless turned off, while labels-only mode and inactive
     * loading both start off.
     */
    private boolean readSystemFields = true;

    private boolean labelsOnly = false;

    private boolean loadInactive = false;

    public boolean isLabelsOnly() {
        return labelsOnly;
    }

    public void setLabelsOnly(boolean labelsOnly) {
        this.labelsOnly = labelsOnly;
    }

    public boolean isReadSystemFields() {
        return readSystemFields;
    }

    public void setReadSystemFields(boolean readSystemFields) {
        this.readSystemFields = readSystemFields;
    }

    /**
     * Takes enum values as given, with no parsing, and returns this for chaining. setRecordStates
     * is the string-based counterpart.
     */
    public GetRelatedParams setHubStateIndicators(List<HubStateIndicator> recordStates) {
        this.recordStates = recordStates;
        return this;
    }

    public BusinessEntityKey getBusinessEntityKey() {
        return businessEntityKey;
    }

    public GetRelatedParams setBusinessEntityKey(BusinessEntityKey businessEntityKey) {
        this.businessEntityKey = businessEntityKey;
        return this;
    }

    public Pager getPager() {
        return pager;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public List<HubStateIndicator> getRecordStates() {
        // Only null falls back to ACTIVE_HSI. Whatever list was set, including an empty one, is
        // returned as is.
        if (recordStates != null) return recordStates;
        return ACTIVE_HSI;
    }

    /**
     * After this call the field is never null: a null argument is turned into a new mutable list
     * holding ACTIVE.
     */
    public void setRecordStates(List<String> recordStates) {
        this.recordStates = getHubStateIndicators(recordStates);
    }

    protected List<HubStateIndicator> getHubStateIndicators(List<String> rsList) {
        // Returns a copy rather than the shared constant, so the stored list can be modified
        // without touching ACTIVE_HSI.
        if (rsList == null) return new ArrayList<HubStateIndicator>(ACTIVE_HSI);
        List<HubStateIndicator> ret = new ArrayList<HubStateIndicator>();
        for (String state : rsList)
        	ret.add(HubStateIndicator.valueOf(state));
        return ret;
    }

    public List<String> getRelationshipTypes() {
        // Null reads as an empty list, as the entity types do.
        return relationshipTypes == null ? Collections.<String> emptyList() : relationshipTypes;
    }

    public void setRelationshipTypes(List<String> relationshipTypes) {
        this.relationshipTypes = relationshipTypes;
    }

    public String getEntityLabel() {
        return entityLabel;
    }

    public void setEntityLabel(String entityLabel) {
        this.entityLabel = entityLabel;
    }

    /**
     * Null reads as an immutable empty list, so callers can iterate without a null check but
     * cannot add to it.
     */
    public List<String> getEntityTypes() {
		return entityTypes == null ? Collections.<String> emptyList() : entityTypes;
	}

	public void setEntityTypes(List<String> entityTypes) {
		this.entityTypes = entityTypes;
	}

	public String getRelationshipLabel() {
        return relationshipLabel;
    }

    public void setRelationshipLabel(String relationshipLabel) {
        this.relationshipLabel = relationshipLabel;
    }

    public boolean isHonorDirection() {
        return honorDirection;
    }

    public void setHonorDirection(boolean honorDirection) {
        this.honorDirection = honorDirection;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

	public boolean isLoadInactive() {
		return loadInactive;
	}

	public void setLoadInactive(boolean loadInactive) {
		this.loadInactive = loadInactive;
	}
}
