package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposMatchRuleDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A match rule of a match rule set, with its components.
 */
public class MrmMatchRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchRuleDataObject dataObject;

    private final List<MrmMatchRuleComponent> components = new ArrayList<>();

    public MrmMatchRule(ReposMatchRuleDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposMatchRuleDataObject getDataObject() {
        return dataObject;
    }

    public String getRowid() {
        return dataObject.getPrimaryKey();
    }

    /**
     * @return the live list of the rule's components
     */
    public List<MrmMatchRuleComponent> getComponents() {
        return components;
    }
}
