package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A base object: the table of the ORS that holds the master records of one kind of entity.
 */
public class MrmBaseObject extends MrmTable {

    private static final long serialVersionUID = 1L;

    public MrmBaseObject(ReposTableDataObject table) {
        super(table);
    }

    private final List<MrmMatchRuleSet> matchRuleSets = new ArrayList<>();

    /**
     * @return the live list of the base object's match rule sets
     */
    public List<MrmMatchRuleSet> getMatchRuleSets() {
        return matchRuleSets;
    }

    /**
     * @return the match rule set of the name, or null
     */
    public MrmMatchRuleSet findMatchRuleSetByName(String name) {
        for (MrmMatchRuleSet matchRuleSet : matchRuleSets) {
            if (StringUtils.equals(matchRuleSet.getName(), name)) {
                return matchRuleSet;
            }
        }
        return null;
    }
}
