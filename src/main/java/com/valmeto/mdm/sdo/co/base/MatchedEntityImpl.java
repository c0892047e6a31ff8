/*
 * Holds a matched business entity, the rule that matched it and its score. The score is kept and
 * returned as a String, so any numeric use needs a conversion.
 */
package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the MatchedEntity type.
 */
public class MatchedEntityImpl extends SDODataObject implements MatchedEntity {

    @Override
    public CompositeObjectBase getBusinessEntity() {
        // Null passes the cast; a stored object that is not a CompositeObjectBase throws
        // ClassCastException.
        return (CompositeObjectBase) getDataObject("businessEntity");
    }

    @Override
    public void setBusinessEntity(CompositeObjectBase value) {
        set("businessEntity", value);
    }

    @Override
    public String getMatchRule() {
        return getString("matchRule");
    }

    @Override
    public void setMatchRule(String value) {
        set("matchRule", value);
    }

    @Override
    public String getMatchScore() {
        return getString("matchScore");
    }

    @Override
    public void setMatchScore(String value) {
        set("matchScore", value);
    }
}
