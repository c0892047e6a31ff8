package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.StringUtil;
import com.quanotro.common.SipException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.match.MatchResult;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.mrm.match.SsaBase;
import com.quanotro.mrm.match.searcher.SearcherDatabaseWorker;
import com.quanotro.mrm.match.searcher.SearcherDatabaseWorkerPool;
import com.quanotro.mrm.match.searcher.SearcherItem;
import com.quanotro.mrm.match.searcher.SearcherMatchWorker;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumnSourceColumn;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.MatchType;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.mrm.SearchMatchRequest;
import com.quanotro.sif.message.mrm.SearchMatchResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.valmeto.mdm.dba.deala.Deala;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Answers a SearchMatchRequest. The values of the records to match make a match record of the
 * base object's match columns (a column of several source columns takes their values joined by a
 * blank); the matching library gives the search ranges of its match key at the rule set's search
 * level; the rows of the match key table (_STRP) in those ranges are read by a
 * SearcherDatabaseWorker of a SearcherDatabaseWorkerPool and, for match type BOTH, scored against
 * the match record by a SearcherMatchWorker with the rules of the rule set (the default one when
 * the request names none). The base object's records found, in the request's states and filter,
 * come back best score first, as many as the request returns; when there are more, or the total
 * is asked for, they are kept under a search token for GetSearchResults, as SearchQuery keeps its
 * results.
 */
public class SearchMatchProcessor extends RequestProcessorAdaptor {

    private static final String RULESET_NAME = "RULESET_NAME"; //$NON-NLS-1$

    private static final String RULE_NUMBER = "RULE_NUMBER"; //$NON-NLS-1$

    private static final String MATCH_SCORE = "MATCH_SCORE"; //$NON-NLS-1$

    private static final String[] SCORE_COLUMNS = {RULESET_NAME, RULE_NUMBER, MATCH_SCORE};

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.READ;
    }

    /**
     * @throws SipRuntimeException SIP-16122 for an unknown match rule set; SIP-14119 when the base
     *         object cannot be read
     */
    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        SearchMatchRequest search = (SearchMatchRequest) request;
        if (!table().isBaseObject()) {
            throw SipRuntimeException.createNotExternalized("QuanotroObjectType not supported for this operation: " //$NON-NLS-1$
                    + search.getQuanotroObjectUid(), table(), null);
        }
        ReposBaseObject baseObject = table().baseObject();
        String tableName = baseObject.getPhysicalName();
        String ruleSet = QuanotroObjectType.getQuanotroObjectNameSegment(search.getMatchRuleSetUid(), 1);
        Map<String, MatchResult> matches;
        try {
            SSAMeta meta = SSAMeta.getSSAMetaByRowid(getConnectionData(), baseObject.getRowid());
            if (ruleSet == null) {
                ruleSet = meta.getMatchSetName();
            }
            String searchLevel = meta.getSearchLevel(ruleSet);
            String matchString = matchString(meta, search);
            List<SearcherItem> candidates = candidates(meta, tableName, searchLevel, matchString);
            matches = new HashMap<>();
            if (search.getMatchType() == MatchType.NONE) {
                for (SearcherItem candidate : candidates) {
                    matches.put(String.valueOf(candidate.getRowId()), new MatchResult());
                }
            } else if (!candidates.isEmpty()) {
                SearcherMatchWorker worker = new SearcherMatchWorker(matchString, ruleSet, meta, searchLevel,
                        getConnectionData(), true, baseObject, false);
                try {
                    candidates.forEach(worker::addSearcherItem);
                    worker.run();
                    if (worker.getException() != null) {
                        throw worker.getException();
                    }
                    for (Iterator<Map.Entry<String, MatchResult>> it = worker.getResultsIterator(); it.hasNext();) {
                        Map.Entry<String, MatchResult> match = it.next();
                        matches.put(match.getKey(), match.getValue());
                    }
                } finally {
                    worker.close();
                }
            }
        } catch (Exception e) {
            throw SipRuntimeException.appendContext(tableName, e);
        }
        return response(search, tableName, ruleSet, matches);
    }

    /**
     * @return the match record of the values of the records to match, by the base object's match
     *         columns, the columns the request names when it names some
     */
    private String matchString(SSAMeta meta, SearchMatchRequest search) {
        Map<String, Record> records = new HashMap<>();
        for (Record record : search.getRecordsToMatch()) {
            records.put(record.getQuanotroObjectUid(), record);
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (MrmMatchColumn matchColumn : getRepository().getMatchColumns()) {
            String name = matchColumn.getDataObject().getColumnName();
            if (!StringUtils.trim(matchColumn.getDataObject().getTableRowId()).equals(table().baseObject().getRowid().trim())
                    || (!search.getMatchColumnUids().isEmpty() && !search.getMatchColumnUids().contains(name))) {
                continue;
            }
            List<String> parts = new ArrayList<>();
            for (MrmMatchColumnSourceColumn source : matchColumn.getMatchSourceColumns()) {
                MrmColumn column = getRepository().findColumnById(source.getColumnRowid());
                Record record = records.get(QuanotroObjectType.BASE_OBJECT.makeUid(column.getTable().getName()));
                Field field = record == null ? null : record.getField(column.getName());
                if (field != null && StringUtils.isNotBlank(field.getStringValue())) {
                    parts.add(field.getStringValue().trim());
                }
            }
            if (!parts.isEmpty()) {
                columns.append(tilde(name));
                values.append(tilde(String.join(" ", parts)));
            }
        }
        return meta.createMatchRecord(columns.toString(), values.toString());
    }

    /**
     * @return the value, its backslashes and tildes escaped, ended by a tilde
     */
    private static String tilde(String value) {
        return value.replace("\\", "\\\\").replace("~", "\\~") + "~";
    }

    /**
     * @return the rows of the match key table in the search ranges of the match record
     */
    private List<SearcherItem> candidates(SSAMeta meta, String tableName, String searchLevel, String matchString)
            throws Exception {
        SsaBase ssa = meta.getSsaBase(matchString, searchLevel, null);
        String[] ranges = new String[ssa.getMaxKeys()];
        int rangeCount;
        try {
            rangeCount = ssa.get_search_ranges(matchString, ranges, meta);
        } finally {
            meta.returnSsaBase(ssa, null);
        }
        if (rangeCount == 0) {
            return Collections.emptyList();
        }
        SearcherDatabaseWorkerPool pool = new SearcherDatabaseWorkerPool();
        pool.initPool(getConnectionData(), tableName + "_STRP", 1, 1, rangeCount);
        try {
            SearcherDatabaseWorker worker = pool.borrowSearcherDatabaseWorker();
            try {
                return worker.read(ranges, rangeCount);
            } finally {
                pool.returnSearcherDatabaseWorker(worker);
            }
        } finally {
            pool.closePool();
        }
    }

    /**
     * @return the records of the matches in the request's states and filter, best score first
     */
    private SearchMatchResponse response(SearchMatchRequest search, String tableName, String ruleSet,
            Map<String, MatchResult> matches) {
        SearchMatchResponse response = new SearchMatchResponse();
        if (matches.isEmpty()) {
            if (search.isReturnTotal()) {
                response.setRecordCount(0);
            }
            return response;
        }
        List<Object> values = new ArrayList<>();
        for (String rowid : matches.keySet()) {
            values.add(StringUtil.padRowid(rowid));
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ROWID_OBJECT IN (")
                .append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
        if (BooleanUtil.isTrue(table().baseObject().getMetaData().getStateManagementIndicator())) {
            sql.append(" AND HUB_STATE_IND IN (?").append(search.isIncludePending() ? ", ?)" : ")");
            values.add(HubStateIndicator.ACTIVE.getValue());
            if (search.isIncludePending()) {
                values.add(HubStateIndicator.PENDING.getValue());
            }
        }
        if (StringUtils.isNotBlank(search.getFilterCriteria())) {
            sql.append(" AND (").append(SearchQueryProcessor.physicalColumnNames(search.getFilterCriteria())).append(')');
            for (Parameter parameter : search.getFilterParameters()) {
                values.add(parameter.getValue());
            }
        }
        String uid = QuanotroObjectType.BASE_OBJECT.makeUid(tableName);
        int pageSize = SearchQueryProcessor.pageSize(search.getRecordsToReturn());
        try (Connection connection = getConnectionData().getDatabaseConnection()) {
            List<Map<String, Object>> rows = SearchQueryProcessor.queryRows(connection, sql.toString(), Integer.MAX_VALUE, values);
            Comparator<Map<String, Object>> byScore = Comparator.comparing(row -> -match(matches, row).getScore());
            rows.sort(byScore.thenComparing(row -> rowid(row)));
            for (Map<String, Object> row : rows.subList(0, Math.min(rows.size(), pageSize))) {
                Record record = GetProcessor.record(uid, row);
                MatchResult match = match(matches, row);
                if (match.isDecision()) {
                    record.setField(new Field(RULESET_NAME, ruleSet));
                    record.setField(new Field(RULE_NUMBER, String.valueOf(match.getRuleNumber())));
                    record.setField(new Field(MATCH_SCORE, String.valueOf(match.getScore())));
                }
                response.getRecords().add(record);
            }
            if (rows.size() > pageSize || search.isReturnTotal()) {
                response.setSearchToken(keepResults(connection, uid, tableName, ruleSet, matches, rows,
                        search.getMatchType() != MatchType.NONE));
            }
            if (search.isReturnTotal()) {
                response.setRecordCount(rows.size());
            }
        } catch (SQLException | SipException e) {
            throw new SipRuntimeException("SIP-14119", tableName, null, e);
        }
        return response;
    }

    /**
     * Numbers the records found, in their order, into a temp table of their rowids with their
     * rule set, rule number and score where they were scored, kept under a search token as a
     * SearchQuery keeps its results, so that GetSearchResults reads any page of them.
     *
     * @return the search token
     */
    private String keepResults(Connection connection, String uid, String tableName, String ruleSet,
            Map<String, MatchResult> matches, List<Map<String, Object>> rows, boolean scored)
            throws SQLException, SipException {
        Deala deala = new Deala(connection);
        String tempTable = SearchQueryProcessor.createResultsTable(getConnectionData(), deala, SCORE_COLUMNS);
        for (int i = 0; i < rows.size(); i++) {
            MatchResult match = match(matches, rows.get(i));
            boolean decision = match.isDecision();
            deala.update("INSERT INTO " + tempTable + " (SEQ, ROWID_OBJECT, " + String.join(", ", SCORE_COLUMNS)
                    + ") VALUES (?, ?, ?, ?, ?)", i + 1, rows.get(i).get("ROWID_OBJECT"), decision ? ruleSet : null,
                    decision ? String.valueOf(match.getRuleNumber()) : null, decision ? String.valueOf(match.getScore()) : null);
        }
        return SearchQueryProcessor.keepResults(getConnectionData(), deala, uid, tableName, tempTable, getUsername(),
                scored ? SCORE_COLUMNS : new String[0]);
    }

    private static String rowid(Map<String, Object> row) {
        return String.valueOf(row.get("ROWID_OBJECT")).trim();
    }

    private static MatchResult match(Map<String, MatchResult> matches, Map<String, Object> row) {
        return matches.get(rowid(row));
    }
}
