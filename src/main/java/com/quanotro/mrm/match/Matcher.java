package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.quanotro.common.SipException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches two records by the rules of a match rule set, in the order of their numbers: the first
 * rule they pass matches them. A rule passes when the values of its exactly compared columns agree
 * (its exact columns, or all its columns in an exact rule), and, when it has fuzzy columns, the
 * matching library (SsaBase) accepts the records compared on those columns, by the rule's purpose
 * and match level; an exact rule scores 100. The session of the matching library is the caller's,
 * or one borrowed from the metadata's pool and returned by close.
 */
public class Matcher {

    private static final String NON_DATA_MATCHING_VALUE = "~!#*+";

    public long lwm_count;

    public long lwm_accepted;

    public long lwm_rejected;

    public long lwm_undecided;

    private final SSAMeta mmeta;

    private final SsaBase ssa;

    /** Whether the session was borrowed from the metadata's pool. */
    private final boolean borrowed;

    private final RuleSet ruleSet;

    private final boolean isSearch;

    private final int threadNumber;

    private final Map<Integer, Rule> rulesByNumber = new HashMap<>();

    /** Per rule: its search and file layout of its fuzzy columns, null when it has none. */
    private final String[] layouts;

    /** Per rule: its first fuzzy column, which gives the matching library its purpose and level. */
    private final RuleNode[] fuzzyNodes;

    private long totalCalls;

    private long totalSSA;

    private long rejectsFromExact;

    private long rejectsFromSsa;

    /**
     * A matcher of the base object's rule set that matches with a session of the metadata's pool.
     *
     * @param ruleSetName the rule set; null for the default one
     * @param threadNumber the match thread the matcher works for
     */
    public Matcher(ConnectionData cd, SSAMeta mmeta, String rowidTable, String ruleSetName, boolean isSearch,
            int threadNumber) throws SipException {
        this(cd, null, mmeta, rowidTable, ruleSetName, isSearch, threadNumber);
    }

    /**
     * A matcher of the base object's rule set that matches with the session of the matching library
     * given.
     *
     * @param matchSetName the rule set; null for the default one
     */
    public Matcher(ConnectionData cd, SsaBase ssa, SSAMeta mmeta, ReposBaseObject baseObject, String matchSetName,
            boolean isSearch, int threadNumber) throws SipException {
        this(cd, ssa, mmeta, baseObject.getRowid(), matchSetName, isSearch, threadNumber);
    }

    /**
     * @param ssa the session of the matching library to match with; null for one of the metadata's
     *        pool
     */
    private Matcher(ConnectionData cd, SsaBase ssa, SSAMeta mmeta, String rowidTable, String ruleSetName,
            boolean isSearch, int threadNumber) throws SipException {
        this.mmeta = mmeta;
        this.isSearch = isSearch;
        this.threadNumber = threadNumber;
        ruleSet = RuleSet.getRuleSetByRowid(cd, rowidTable, ruleSetName, mmeta, isSearch, threadNumber);
        layouts = new String[ruleSet.getNumberOfRules()];
        fuzzyNodes = new RuleNode[layouts.length];
        for (int i = 1; i <= layouts.length; i++) {
            Rule rule = ruleSet.getRule(i);
            rulesByNumber.put(rule.getRuleNumber(), rule);
            StringBuilder layout = new StringBuilder();
            for (int j = 0; j < rule.getNumberOfNodesInRule() && !rule.isExact(); j++) {
                RuleNode node = rule.getNode(j);
                if (Boolean.TRUE.equals(mmeta.isMatchColumnFuzzy(node.getMatchColumnName()))) {
                    layout.append(layout.length() == 0 ? "=" : ",").append(node.getMatchColumnName()).append(':')
                            .append(SSAMeta.createLetterColumn(mmeta.getColumnId(node.getMatchColumnName())));
                    fuzzyNodes[i - 1] = fuzzyNodes[i - 1] == null ? node : fuzzyNodes[i - 1];
                }
            }
            layouts[i - 1] = layout.length() == 0 ? null : layout.toString();
        }
        borrowed = ssa == null;
        this.ssa = borrowed
                ? mmeta.getSsaBase(mmeta.getKeyColumn(), mmeta.getKeyWidth(), mmeta.getSearchLevel(), mmeta.getPopulation())
                : ssa;
    }

    /**
     * Matches the records; mr gets the decision, the score and the number of the rule that matched
     * them, or rule number 0 when none did.
     *
     * @param autoOnly whether only the rules that merge automatically are tried
     */
    public void process_match(MatchNode searchNode, MatchNode fileNode, boolean autoOnly, MatchResult mr)
            throws SipException {
        totalCalls++;
        mr.setRuleNumber(0);
        for (int i = 1; i <= layouts.length; i++) {
            Rule rule = ruleSet.getRule(i);
            if (autoOnly && !rule.isAutoMerge()) {
                continue;
            }
            if (!exactColumnsMatch(rule, searchNode.getData(), fileNode.getData())) {
                rejectsFromExact++;
                continue;
            }
            short score = 100;
            if (layouts[i - 1] != null) {
                MatchResult fuzzy = new MatchResult();
                totalSSA++;
                ssa.match(searchNode, layouts[i - 1], fileNode, layouts[i - 1], fuzzyNodes[i - 1], fuzzy);
                mr.setScore(fuzzy.getScore());
                if (!fuzzy.isDecision()) {
                    rejectsFromSsa++;
                    continue;
                }
                score = fuzzy.getScore();
            }
            mr.setDecision(true);
            mr.setScore(score);
            mr.setRuleNumber(rule.getRuleNumber());
            return;
        }
    }

    private boolean exactColumnsMatch(Rule rule, String searchRecord, String fileRecord) throws SipException {
        for (int j = 0; j < rule.getNumberOfNodesInRule(); j++) {
            RuleNode node = rule.getNode(j);
            String column = node.getMatchColumnName();
            if (!rule.isExact() && Boolean.TRUE.equals(mmeta.isMatchColumnFuzzy(column))) {
                continue;
            }
            if (!valuesMatch(node, value(searchRecord, column), value(fileRecord, column))) {
                return false;
            }
        }
        return true;
    }

    private String value(String record, String column) throws SipException {
        String value = mmeta.getFieldData(record, column, " ");
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /**
     * Compares the values as the exact match statements of the batch match compare the columns: a
     * segment column only limits the records to its segment values; an empty value matches by the
     * column's null matching.
     */
    private static boolean valuesMatch(RuleNode node, String search, String file) {
        boolean anti = node.getAntiMatchInd();
        if (node.getNumberofSegments() > 0) {
            List<String> segments = Arrays.asList(node.getMatchSegmentValues());
            boolean in = segments.contains(search) && (node.isSegMatchFull() || segments.contains(file));
            return anti && node.getNumberofSegments() == 1 ? !in : in;
        }
        int nullMatch = node.getNullMatchInd();
        if (nullMatch == 1) {
            search = search == null ? NON_DATA_MATCHING_VALUE : search;
            file = file == null ? NON_DATA_MATCHING_VALUE : file;
        } else if (nullMatch == 0 && anti) {
            search = search == null ? 'S' + NON_DATA_MATCHING_VALUE : search;
            file = file == null ? 'T' + NON_DATA_MATCHING_VALUE : file;
        } else if (nullMatch == 2 && !anti) {
            String searchValue = search;
            search = search != null ? search : file != null ? file : 'S' + NON_DATA_MATCHING_VALUE;
            file = file != null ? file : searchValue != null ? searchValue : 'T' + NON_DATA_MATCHING_VALUE;
        }
        return search != null && file != null && anti != search.equals(file);
    }

    /**
     * @return the rowid of the rule of the number
     */
    public String getRuleRowId(int ruleNumber) {
        return rulesByNumber.get(ruleNumber).getRuleRowID();
    }

    public boolean isAutoMerge(int ruleNumber) {
        Rule rule = rulesByNumber.get(ruleNumber);
        return rule != null && rule.isAutoMerge();
    }

    public long getTotalCalls() {
        return totalCalls;
    }

    public long getTotalSSA() {
        return totalSSA;
    }

    public long getTotalRejectsFromExact() {
        return rejectsFromExact;
    }

    public long getTotalRejectsFromSsa() {
        return rejectsFromSsa;
    }

    /**
     * Takes the light weight match counts of the library's session and returns a borrowed session.
     */
    public void close() throws SipException {
        lwm_count = ssa.lwm_count;
        lwm_accepted = ssa.lwm_accepted;
        lwm_rejected = ssa.lwm_rejected;
        lwm_undecided = ssa.lwm_undecided;
        if (borrowed) {
            mmeta.returnSsaBase(ssa, null);
        }
    }

    public String summary() {
        return "Matcher of thread " + threadNumber + ": " + totalCalls + " matches, " + totalSSA
                + " by the matching library, rejected " + rejectsFromExact + " by exact columns and " + rejectsFromSsa
                + " by the matching library";
    }

    @Override
    public String toString() {
        List<String> rules = new ArrayList<>();
        for (int i = 1; i <= layouts.length; i++) {
            rules.add(ruleSet.getRule(i) + (layouts[i - 1] == null ? "" : " layout" + layouts[i - 1]));
        }
        return "Matcher of thread " + threadNumber + (isSearch ? " (search)" : "") + ", rule set " + ruleSet.getName()
                + ": " + rules;
    }
}
