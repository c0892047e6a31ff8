package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;

import java.util.Date;

/**
 * The parameters of a promote preview: the business entity, the filter of what to read of it, the
 * interaction whose pending changes are previewed, and the date the entity is read at.
 */
public class PromotePreviewParams {

    private BusinessEntityKey businessEntityKey;
    private CoFilter coFilter;
    private String interactionId;
    private Date effectiveDate;

    public BusinessEntityKey getBusinessEntityKey() {
        return businessEntityKey;
    }

    public void setBusinessEntityKey(BusinessEntityKey businessEntityKey) {
        this.businessEntityKey = businessEntityKey;
    }

    public CoFilter getCoFilter() {
        return coFilter;
    }

    public void setCoFilter(CoFilter coFilter) {
        this.coFilter = coFilter;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}
