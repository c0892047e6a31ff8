/*
 * Wraps one stored match rule component row and exposes the rowid of the match column it compares,
 * which MrmRepository.findMatchColumnById resolves to its MrmMatchColumn.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposMatchRuleComponentDataObject;

import java.io.Serializable;

/**
 * A component of a match rule: one match column the rule compares.
 */
public class MrmMatchRuleComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchRuleComponentDataObject dataObject;

    public MrmMatchRuleComponent(ReposMatchRuleComponentDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposMatchRuleComponentDataObject getDataObject() {
        return dataObject;
    }

    /**
     * Returns the rowid untrimmed; the repository's lookups trim both sides before comparing.
     */
    public String getMatchColumnId() {
        return dataObject.getMatchColumnRowId();
    }
}
