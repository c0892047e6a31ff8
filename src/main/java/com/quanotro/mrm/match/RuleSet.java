/*
 * Loads one match rule set of a base object from the repository and turns it into Rule objects
 * with RuleNode columns, kept in rule-number order. getRuleSetByRowid finds the table, picks the
 * named or default set, sorts its rules, builds one node per rule component and logs the result.
 * Matcher then reads the rules by 1-based position through getRule.
 */
package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.ReposMatchRuleComponentDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchRuleDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchSetDataObject;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRule;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleComponent;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleSet;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The rules of a match rule set of a base object, as the repository holds them, in the order of
 * their numbers.
 */
public class RuleSet {

    private static final Logger LOG = Logger.getLogger(RuleSet.class);

    private final String name;

    private final List<Rule> rules = new ArrayList<>();

    private RuleSet(String name) {
        this.name = name;
    }

    /**
     * @param ruleSetName the rule set; null for the default rule set
     * @param isSearch whether the rules are for a search, and threadNumber the match thread they are
     *        for, for the log
     * @throws SipException SIP-16122 when the base object has no such rule set
     */
    public static RuleSet getRuleSetByRowid(ConnectionData cd, String rowidTable, String ruleSetName, SSAMeta mmeta,
            boolean isSearch, int threadNumber) throws SipException {
        MrmRepository repository = MetaDataUtils.getMrmRepository(cd);
        MrmTable table = repository.findTableById(rowidTable);
        MrmMatchRuleSet found = null;
        // A rowid that finds no table, or a table that is not a base object, leaves found null and
        // ends in SIP-16122.
        if (table instanceof MrmBaseObject) {
            for (MrmMatchRuleSet candidate : ((MrmBaseObject) table).getMatchRuleSets()) {
                ReposMatchSetDataObject row = candidate.getMatchRuleSet();
                // The name is compared with equals, so case matters; without a name, the set
                // flagged as default is chosen.
                boolean chosen = ruleSetName != null ? ruleSetName.equals(candidate.getName())
                        : BooleanUtil.isTrue(row.getDefaultIndicator());
                // The loop does not stop at a hit, so when several sets qualify, the last one in
                // the list is kept.
                if (chosen) {
                    found = candidate;
                }
            }
        }
        if (found == null) {
            throw new SipException("SIP-16122", ruleSetName, rowidTable, null);
        }
        RuleSet ruleSet = new RuleSet(found.getName());
        List<MrmMatchRule> rules = new ArrayList<>(found.getRules());
        // Rules with no number sort after the numbered ones: numbers 3, null, 1 give the order 1,
        // 3, null.
        rules.sort(Comparator.comparing(rule -> rule.getDataObject().getRuleNumber(),
                Comparator.nullsLast(Comparator.naturalOrder())));
        for (MrmMatchRule rule : rules) {
            ReposMatchRuleDataObject row = rule.getDataObject();
            List<RuleNode> nodes = new ArrayList<>();
            // Each component becomes one RuleNode, in the order the rule lists its components.
            for (MrmMatchRuleComponent component : rule.getComponents()) {
                ReposMatchRuleComponentDataObject comp = component.getDataObject();
                String column = repository.findMatchColumnById(component.getMatchColumnId()).getDataObject()
                        .getColumnName();
                String segments = comp.getSegmentMatchValues();
                // Every node of a rule takes the rule's purpose and level; radius, options and
                // weights are null and the weight adjustment is empty. A missing null match
                // indicator becomes 0, so an empty value then never matches. Segment values split
                // on commas and the spaces around them: "A , B" gives A and B.
                nodes.add(new RuleNode(column, mmeta.getColumnDepth(column), row.getMatchPurpose(), row.getMatchLevel(),
                        null, "", null, null, BooleanUtil.isTrue(comp.getNonEqualIndicator()),
                        comp.getNullMatchIndicator() == null ? 0 : comp.getNullMatchIndicator(),
                        segments == null ? new String[0] : segments.split("\\s*,\\s*"),
                        BooleanUtil.isTrue(comp.getSegmentMatchAllIndicator())));
            }
            // A rule without a number gets 0, yet keeps its place after the sort: it stays last.
            ruleSet.rules.add(new Rule(rule.getRowid(), row.getRuleNumber() == null ? 0 : row.getRuleNumber(),
                    BooleanUtil.isTrue(row.getExactRuleIndicator()), BooleanUtil.isTrue(row.getAutomergeIndicator()),
                    BooleanUtil.isTrue(row.getAsymmetricIndicator()), nodes));
        }
        LOG.debug("Rule set " + ruleSet.name + " of " + rowidTable + (isSearch ? " for a search" : "")
                + " for match thread " + threadNumber + ": " + ruleSet.rules);
        return ruleSet;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfRules() {
        return rules.size();
    }

    /**
     * @param position from 1 to getNumberOfRules
     */
    public Rule getRule(int position) {
        // Positions run from 1, so getRule(1) is the lowest-numbered rule; a position outside 1 to
        // getNumberOfRules makes the list throw IndexOutOfBoundsException.
        return rules.get(position - 1);
    }
}
