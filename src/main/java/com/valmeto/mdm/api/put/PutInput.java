package com.valmeto.mdm.api.put;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a put writes: the source row (system rowid and source key) and its version period, the
 * values of the record's columns, the values of the row's own columns, the interaction and the
 * user.
 */
public class PutInput {

    private final String rowidSystem;

    private final String sourceKey;

    private final Timestamp periodStartDate;

    private final Timestamp periodEndDate;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final Map<String, Object> xrefValues = new LinkedHashMap<>();

    private Long interactionId;

    private String username;

    public PutInput(String rowidSystem, String sourceKey, Timestamp periodStartDate, Timestamp periodEndDate) {
        this.rowidSystem = rowidSystem;
        this.sourceKey = sourceKey;
        this.periodStartDate = periodStartDate;
        this.periodEndDate = periodEndDate;
    }

    public String getRowidSystem() {
        return rowidSystem;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public Timestamp getPeriodStartDate() {
        return periodStartDate;
    }

    public Timestamp getPeriodEndDate() {
        return periodEndDate;
    }

    /**
     * @return the values of the base object's columns, by column name
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * @return values only the cross-reference row takes, such as its deleted indicator
     */
    public Map<String, Object> getXrefValues() {
        return xrefValues;
    }

    public Long getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(Long interactionId) {
        this.interactionId = interactionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
