package com.torsanor.cmx.server.datalayer.repository.match;

import com.torsanor.cmx.server.datalayer.access.ReposMatchSetDataObject;
import com.torsanor.util.BooleanUtil;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRule;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleSet;

import java.io.Serializable;
import java.util.List;

/**
 * A match rule set of a base object, as the match code addresses it.
 */
public class ReposMatchRuleSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MrmMatchRuleSet ruleSet;

    public ReposMatchRuleSet(MrmMatchRuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

    private ReposMatchSetDataObject row() {
        return ruleSet.getMatchRuleSet();
    }

    public String getName() {
        return ruleSet.getName();
    }

    public List<MrmMatchRule> getMatchRules() {
        return ruleSet.getRules();
    }

    /**
     * @return Narrow, Typical, Exhaustive or Extreme
     */
    public String getSearchLevel() {
        return row().getSearchLevel();
    }

    public boolean getFilterIndicator() {
        return BooleanUtil.isTrue(row().getFilterIndicator());
    }

    /**
     * @return the condition on the base object that limits the records the set matches
     */
    public String getFilterSql() {
        return row().getFilterSql();
    }

    public boolean isDefault() {
        return BooleanUtil.isTrue(row().getDefaultIndicator());
    }

    public boolean getSearchByRulesIndicator() {
        return BooleanUtil.isTrue(row().getSearchByRulesIndicator());
    }
}
