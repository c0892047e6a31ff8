package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposMatchSetDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A match rule set of a base object, with its rules.
 */
public class MrmMatchRuleSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchSetDataObject matchRuleSet;

    private final List<MrmMatchRule> rules = new ArrayList<>();

    public MrmMatchRuleSet(ReposMatchSetDataObject matchRuleSet) {
        this.matchRuleSet = matchRuleSet;
    }

    /**
     * @return the rule set's row
     */
    public ReposMatchSetDataObject getMatchRuleSet() {
        return matchRuleSet;
    }

    public String getRowid() {
        return matchRuleSet.getPrimaryKey();
    }

    public String getName() {
        return matchRuleSet.getName();
    }

    /**
     * @return the live list of the set's rules
     */
    public List<MrmMatchRule> getRules() {
        return rules;
    }
}
