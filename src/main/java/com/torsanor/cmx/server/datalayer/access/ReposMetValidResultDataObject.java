/*
 * Holds one validation result row: message counts per level, a partial-validation flag, the
 * creation time and the duration. Counts and duration pass through as nullable numbers. The
 * partial flag is converted between a nullable Boolean and the integer the column stores. getRowId
 * exposes the base class's primary key, which messages reference through ROWID_MET_VALID_RESULT.
 */
package com.torsanor.cmx.server.datalayer.access;

import java.sql.Timestamp;

/**
 * A row of C_REPOS_MET_VALID_RESULT: the outcome of one metadata validation of an ORS, with its
 * message counts by level.
 */
public class ReposMetValidResultDataObject extends AbstractDataObject {

    public ReposMetValidResultDataObject() {
        super("ROWID_MET_VALID_RESULT");
    }

    public Integer getNFatal() {
        return getInteger("N_FATAL");
    }

    public void setNFatal(Integer value) {
        set("N_FATAL", value);
    }

    public Integer getNCritical() {
        return getInteger("N_CRITICAL");
    }

    public void setNCritical(Integer value) {
        set("N_CRITICAL", value);
    }

    public Integer getNError() {
        return getInteger("N_ERROR");
    }

    public void setNError(Integer value) {
        set("N_ERROR", value);
    }

    public Integer getNWarning() {
        return getInteger("N_WARNING");
    }

    public void setNWarning(Integer value) {
        set("N_WARNING", value);
    }

    public Integer getNInfo() {
        return getInteger("N_INFO");
    }

    public void setNInfo(Integer value) {
        set("N_INFO", value);
    }

    public Boolean getPartialValidationInd() {
        // Only 1 reads as true; 0 or any other number reads as false, and null stays null, so all
        // three states survive.
        Integer value = getInteger("PARTIAL_VALIDATION_IND");
        return value == null ? null : value.intValue() == 1;
    }

    /**
     * Null is written as null rather than 0, which keeps "unknown" distinct from "not partial";
     * true becomes 1 and false becomes 0.
     */
    public void setPartialValidationInd(Boolean value) {
        set("PARTIAL_VALIDATION_IND", value == null ? null : (value ? 1 : 0));
    }

    public Timestamp getCreateDate() {
        return getTimestamp("CREATE_DATE");
    }

    public void setCreateDate(Timestamp value) {
        set("CREATE_DATE", value);
    }

    public String getRowId() {
        return getPrimaryKey();
    }

    /**
     * @return how long the validation took, in milliseconds
     */
    public Long getDuration() {
        return getLong("DURATION");
    }

    public void setDuration(Long value) {
        set("DURATION", value);
    }
}
