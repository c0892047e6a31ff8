package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRule;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleComponent;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleSet;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Decides whether two match records match by the rules of a match rule set (the named one, else
 * the base object's default one), in rule number order: the first rule whose exact columns hold
 * the same values in both records and whose fuzzy columns the matching library accepts, at the
 * rule's match purpose and level, matches them. The result gets the rule's number (its place in
 * that order, from 1) and score, 100 for a rule of exact columns only.
 */
public class Matcher {

    private final SsaBase ssaObj;

    private final SSAMeta meta;

    private final List<MatchRule> rules = new ArrayList<>();

    /**
     * @throws SipException SIP-16122 when the base object has no such rule set
     */
    public Matcher(ConnectionData connectionData, SsaBase ssaObj, SSAMeta meta, ReposBaseObject baseObject,
            String matchSetName, boolean isSearch, int threadNo) throws SipException {
        this.ssaObj = ssaObj;
        this.meta = meta;
        MrmMatchRuleSet ruleSet = null;
        for (MrmMatchRuleSet candidate : baseObject.getMrmBaseObject().getMatchRuleSets()) {
            if (matchSetName == null ? BooleanUtil.isTrue(candidate.getMatchRuleSet().getDefaultIndicator())
                    : matchSetName.equals(candidate.getName())) {
                ruleSet = candidate;
            }
        }
        if (ruleSet == null) {
            throw new SipException("SIP-16122", matchSetName, null, null);
        }
        MrmRepository repository;
        try {
            repository = MetaDataUtils.getMrmRepository(connectionData);
        } catch (ReposException e) {
            throw new SipException("SIP-16122", matchSetName, null, e);
        }
        List<MrmMatchRule> ordered = new ArrayList<>(ruleSet.getRules());
        ordered.sort(Comparator.comparing(rule -> rule.getDataObject().getRuleNumber(),
                Comparator.nullsLast(Comparator.naturalOrder())));
        for (MrmMatchRule rule : ordered) {
            rules.add(new MatchRule(rule, repository));
        }
    }

    /**
     * Matches the file record against the search record; with autoOnly, by the automerge rules
     * alone.
     */
    public void process_match(MatchNode searchNode, MatchNode fileNode, boolean autoOnly, MatchResult mr)
            throws SipException {
        for (int i = 0; i < rules.size(); i++) {
            MatchRule rule = rules.get(i);
            if ((autoOnly && !rule.autoMerge) || !exactColumnsAgree(rule, searchNode, fileNode)) {
                continue;
            }
            if (rule.fuzzyNode == null) {
                mr.setDecision(true);
                mr.setScore((short) 100);
            } else {
                ssaObj.match(searchNode, rule.layout, fileNode, rule.layout, rule.fuzzyNode, mr);
            }
            if (mr.isDecision()) {
                mr.setRuleNumber(i + 1);
                return;
            }
        }
    }

    /**
     * @return whether the rule of the number merges automatically
     */
    public boolean isAutoMerge(int ruleNumber) {
        return rules.get(ruleNumber - 1).autoMerge;
    }

    private boolean exactColumnsAgree(MatchRule rule, MatchNode searchNode, MatchNode fileNode) throws SipException {
        for (String column : rule.exactColumns) {
            String searchValue = meta.getFieldData(searchNode.getData(), column, ",");
            if (searchValue == null || !Objects.equals(searchValue, meta.getFieldData(fileNode.getData(), column, ","))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A rule: its exact columns, and its fuzzy columns as the matching library's layout (=FIELD:letter,
     * comma-separated) with the node that gives the rule's purpose and level.
     */
    private final class MatchRule {

        private final boolean autoMerge;

        private final List<String> exactColumns = new ArrayList<>();

        private final RuleNode fuzzyNode;

        private final String layout;

        MatchRule(MrmMatchRule rule, MrmRepository repository) {
            autoMerge = BooleanUtil.isTrue(rule.getDataObject().getAutomergeIndicator());
            StringBuilder fields = new StringBuilder();
            String firstFuzzy = null;
            for (MrmMatchRuleComponent component : rule.getComponents()) {
                MrmMatchColumn column = repository.findMatchColumnById(component.getMatchColumnId());
                String name = column.getDataObject().getColumnName();
                if (BooleanUtil.isTrue(column.getDataObject().getFuzzyIndicator())) {
                    firstFuzzy = firstFuzzy == null ? name : firstFuzzy;
                    fields.append(fields.length() == 0 ? "=" : ",").append(name).append(':')
                            .append(SSAMeta.createLetterColumn(meta.getColumnId(name)));
                } else {
                    exactColumns.add(name);
                }
            }
            layout = fields.toString();
            fuzzyNode = firstFuzzy == null ? null : new RuleNode(firstFuzzy, meta.getColumnDepth(firstFuzzy),
                    rule.getDataObject().getMatchPurpose(), rule.getDataObject().getMatchLevel(), null, "", null, null);
        }
    }
}
