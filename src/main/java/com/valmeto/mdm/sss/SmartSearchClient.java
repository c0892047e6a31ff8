/*
 * Answers a smart-search request with plain SQL on the ORS tables: for each requested business
 * entity it builds one parameterized hit query, reads the matching rowids into hit documents, and
 * reuses that same query as the inner set for each facet count. The Query helper carries SQL text
 * together with its bound values, so every append keeps the placeholders and values in the same
 * order. links() turns a field's node path into a chain of Link joins. fieldCondition nests those
 * joins from the innermost node outward, while countFacet walks them from the root downward. One
 * connection serves all entities, and paging and facet sorting happen in memory after every entity
 * has been searched.
 */
package com.valmeto.mdm.sss;

import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.COConstrained;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SearchableChild;
import com.quanotro.mrm.repository.beans.schema.SearchableField;
import com.quanotro.mrm.repository.beans.schema.SearchableNode;
import com.quanotro.mrm.repository.beans.schema.SearchableRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.HubStateIndicator;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.batch.smartsearch.SmartSearchHelper;
import com.valmeto.mdm.cs.steps.SearchCOHelper;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.util.MetaDataUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the client of the smart-search server, which is not rebuilt: it searches the ORS
 * tables themselves, with no index. A hit is a record of a searchable CO root (the searchable CO
 * config) in an indexed hub state (active or pending) that, for each word of the query (any word
 * when the query operator is OR, every word when it is AND), has the word in one of its
 * searchable fields, compared as a case-insensitive LIKE; a fielded query "field:word ..." looks
 * each word up in its own field only. A filter ("field = value AND field IN [a,b]") keeps the
 * records whose fields hold those values; facets count the values a field holds among all hits.
 * Hits are ordered by rowid and paged by the request's first record (0-based) and record count.
 * Fields of child and reference nodes are reached through the constraints of their nodes.
 */
public class SmartSearchClient {

    /**
     * Used as the hit key and as the join target of every root-level subquery.
     */
    private static final String ROWID_OBJECT = "ROWID_OBJECT";

    /**
     * Compared case-insensitively with the trimmed query operator; any other value, null included,
     * makes a word match on any field (OR).
     */
    private static final String AND = "AND";

    /**
     * @throws SipException SIP-50207 when a named business entity is not searchable, or when the
     *         ORS can't be read
     */
    public SmartSearchResponse search(SmartSearchRequest request) throws SipException {
        MrmRepository repository = MetaDataUtils.getMrmRepository(request.getOrsId());
        ConnectionData connectionData = ReposDatabase.getDatabase(request.getOrsId()).getConnection();
        // A single named entity wins over the list; with neither, every searchable root of the
        // config is searched in config order.
        List<String> coNames = new ArrayList<>();
        if (request.getCoName() != null) {
            coNames.add(request.getCoName());
        } else if (!request.getCoNames().isEmpty()) {
            coNames.addAll(request.getCoNames());
        } else {
            for (SearchableRoot root : repository.getSearchableCOConfig().getSearchableRoots()) {
                coNames.add(root.getName());
            }
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        Map<String, Map<String, Integer>> facetCounts = new HashMap<>();
        // The one connection is closed when all entities are done; an SQLException from any of
        // them is rethrown as a SipException with no code.
        try (Connection connection = connectionData.getDatabaseConnection()) {
            for (String coName : coNames) {
                SearchableRoot searchableRoot = repository.getSearchableCOConfig().findSearchableRoot(coName);
                Collection<CORoot> coRoots = repository.getCOConfig().findCoRootsByName(coName);
                // The entity must appear both in the searchable config and in the CO config.
                if (searchableRoot == null || coRoots.isEmpty()) {
                    throw new SipException("SIP-50207", coName, null, null);
                }
                // When several CO roots share the name, only the first one the collection yields
                // is searched.
                CORoot coRoot = coRoots.iterator().next();
                Query hitQuery = hitQuery(repository, coRoot, searchableRoot, request);
                // Rowids are trimmed so that spaces around a rowid do not end up in "co_id" or the
                // url.
                List<String> rowids = new ArrayList<>();
                try (PreparedStatement statement = hitQuery.prepare(connection);
                        ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        rowids.add(StringUtils.trim(resultSet.getString(1)));
                    }
                }
                // Hits build up across entities, so the page covers them in entity order and then
                // in rowid order.
                for (String rowid : rowids) {
                    Map<String, Object> doc = new HashMap<>();
                    doc.put("co_id", rowid);
                    doc.put("co_name", coName);
                    doc.put("url", SearchCOHelper.createUrl(coName, rowid));
                    hits.add(doc);
                }
                // A null facet field becomes "" and splits into nothing, so no facets are counted.
                // Counts are keyed by the trimmed field name, so the same field across several
                // entities adds into one map.
                for (String facetField : StringUtils.split(StringUtils.defaultString(request.getFacetField()), ',')) {
                    countFacet(connection, coRoot, facetField.trim(), hitQuery,
                            facetCounts.computeIfAbsent(facetField.trim(), name -> new java.util.LinkedHashMap<>()));
                }
            }
        } catch (SQLException e) {
            throw new SipException(null, "The search of " + coNames + " failed: " + e.getMessage(), e);
        }

        SmartSearchResponse response = new SmartSearchResponse();
        response.setSearchHitCount(hits.size());
        // With 25 hits, first record 20 and count 10, this gives from 20 and to min(30, 25) = 25,
        // so 5 documents. A first record of -3 becomes 0, and 40 becomes 25, which gives an empty
        // page. A count of zero or less returns everything from `from` onward.
        int from = Math.min(Math.max(request.getFirstRecord(), 0), hits.size());
        int to = request.getRecordsToReturn() > 0 ? Math.min(from + request.getRecordsToReturn(), hits.size()) : hits.size();
        // The page is copied so it does not remain a view over the full hit list.
        response.setDocsPage(new ArrayList<>(hits.subList(from, to)));
        List<SmartSearchFacetResult> facets = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> facet : facetCounts.entrySet()) {
            SmartSearchFacetResult result = new SmartSearchFacetResult(facet.getKey());
            // Higher counts come first, and equal counts are ordered by value: {b=3, a=3, c=5}
            // gives c, a, b.
            facet.getValue().entrySet().stream()
                    .sorted((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue()
                            : a.getKey().compareTo(b.getKey()))
                    .forEach(entry -> result.getEntries().add(new SmartSearchFacetResultEntry(entry.getKey(), entry.getValue())));
            facets.add(result);
        }
        response.setFacetResult(facets);
        return response;
    }

    /**
     * The rowids of the root's records that meet the query, the fielded query and the filter.
     */
    private Query hitQuery(MrmRepository repository, CORoot coRoot, SearchableRoot searchableRoot,
            SmartSearchRequest request) throws SipException {
        // "WHERE 1 = 1" lets every later condition start with " AND ".
        Query query = new Query("SELECT " + ROWID_OBJECT + " FROM " + coRoot.getHubObject() + " WHERE 1 = 1");
        MrmBaseObject baseObject = repository.findBaseObjectByName(coRoot.getHubObject());
        // The state filter is added only when the base object is found and has state management
        // on; the state values are written into the SQL rather than bound.
        if (baseObject != null && BooleanUtil.isTrue(baseObject.getTable().getStateManagementIndicator())) {
            List<String> states = new ArrayList<>();
            for (HubStateIndicator state : SmartSearchHelper.HUB_STATES_TO_INDEX_IN_SMART_SEARCH) {
                states.add(String.valueOf(state.getValue()));
            }
            query.sql.append(" AND HUB_STATE_IND IN (").append(String.join(", ", states)).append(')');
        }
        boolean all = AND.equalsIgnoreCase(StringUtils.trim(request.getQueryOperator()));
        List<Query> wordConditions = new ArrayList<>();
        // A non-blank free-text query takes precedence, and the fielded query is then ignored.
        if (StringUtils.isNotBlank(request.getQuery())) {
            List<String> fields = new ArrayList<>();
            collectSearchableFields(searchableRoot, "", fields);
            // Each whitespace-separated word becomes an OR of LIKE tests over every searchable
            // field path.
            for (String word : StringUtils.split(request.getQuery())) {
                Query anyField = new Query("");
                for (String field : fields) {
                    Query condition = fieldCondition(coRoot, field, "LOWER(%s) LIKE ?", likeValue(word));
                    anyField.append(anyField.sql.length() == 0 ? "" : " OR ", condition);
                }
                // With no searchable fields, the word becomes a condition that no row meets.
                wordConditions.add(anyField.sql.length() == 0 ? new Query("1 = 0") : anyField);
            }
        } else if (StringUtils.isNotBlank(request.getFieldedQuery())) {
            for (String term : StringUtils.split(request.getFieldedQuery())) {
                // A term without ':' uses the whole term as the field path and "" as the word,
                // which gives '%%' and matches any non-null value.
                String field = StringUtils.substringBefore(term, ":");
                String word = StringUtils.substringAfter(term, ":");
                wordConditions.add(fieldCondition(coRoot, field, "LOWER(%s) LIKE ?", likeValue(word)));
            }
        }
        if (!wordConditions.isEmpty()) {
            Query words = new Query("");
            for (Query condition : wordConditions) {
                // For two words c1 and c2 joined by AND, this builds "(c1) AND (c2", which the
                // lines below close to " AND ((c1) AND (c2))".
                words.append(words.sql.length() == 0 ? "(" : all ? ") AND (" : ") OR (", condition);
            }
            query.sql.append(" AND (");
            query.append("", words);
            query.sql.append("))");
        }
        if (StringUtils.isNotBlank(request.getFilter())) {
            // Filter conditions are always ANDed, whatever the query operator is; a malformed
            // filter throws the parser's IllegalArgumentException, which is not wrapped.
            for (Condition condition : SmartSearchQueryToolkit.parse(request.getFilter())) {
                String right = condition.getRight();
                if ("IN".equalsIgnoreCase(condition.getOperator())) {
                    // "[a, b]" loses its brackets and is split on commas, then each value is
                    // trimmed, giving bound values "a" and "b" with placeholders "?, ?".
                    String[] values = StringUtils.split(StringUtils.removeEnd(StringUtils.removeStart(right, "["), "]"), ',');
                    List<String> marks = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        values[i] = values[i].trim();
                        marks.add("?");
                    }
                    query.sql.append(" AND ");
                    query.append("", fieldCondition(coRoot, condition.getLeft(), "%s IN (" + String.join(", ", marks) + ")",
                            (Object[]) values));
                } else {
                    query.sql.append(" AND ");
                    // Every operator other than IN is treated as equality; the parser yields only
                    // "=" or IN.
                    query.append("", fieldCondition(coRoot, condition.getLeft(), "%s = ?", right));
                }
            }
        }
        // A fixed order keeps paging repeatable; countFacet removes this clause before using the
        // query as a subquery.
        query.sql.append(" ORDER BY ").append(ROWID_OBJECT);
        return query;
    }

    private static String likeValue(String word) {
        // Both sides are lowercased with Locale.ROOT; a '%' or '_' inside the word keeps its LIKE
        // meaning.
        return "%" + word.toLowerCase(Locale.ROOT) + "%";
    }

    /**
     * The dotted paths of the searchable fields of the node and of the nodes below it.
     */
    private static void collectSearchableFields(SearchableNode<?, ?> node, String path, List<String> fields) {
        // Only fields flagged as searchable are collected; children add their own name to the path
        // before recursing.
        for (SearchableField field : node.getSearchableFields()) {
            if (field.isSearchable()) {
                fields.add(COUtil.getChildPath(path, field.getName()));
            }
        }
        for (SearchableChild child : node.getSearchableChildren()) {
            collectSearchableFields(child, COUtil.getChildPath(path, child.getName()), fields);
        }
    }

    /**
     * The condition on the root's rowid that a record of the field's node meets the test, written
     * with %s for the field's column, with the values bound in their order.
     */
    private static Query fieldCondition(CORoot coRoot, String fieldPath, String test, Object... values)
            throws SipException {
        // The path must resolve to a field, otherwise the call fails with SIP-50207.
        XmlObject<?, ?> node = COUtil.getNode(coRoot, fieldPath);
        if (!(node instanceof COField)) {
            throw new SipException("SIP-50207", fieldPath, "not a field of " + coRoot.getName(), null);
        }
        COField field = (COField) node;
        // The column name is put into the test's %s, and the values are added after it, so their
        // order matches the placeholders.
        Query query = new Query(String.format(test, field.getColumnName()));
        for (Object value : values) {
            query.params.add(value);
        }
        // Wrapping runs from the deepest link outward. For root→A→B, "col LIKE ?" becomes "pB IN
        // (SELECT nB FROM tB WHERE col LIKE ?)", which is then wrapped by A's link in the same
        // way.
        List<Link> links = links(coRoot, COUtil.getParentPath(fieldPath));
        for (int i = links.size() - 1; i >= 0; i--) {
            Link link = links.get(i);
            Query outer = new Query(link.parentSideColumn + " IN (SELECT " + link.nodeSideColumn + " FROM " + link.table
                    + " WHERE ");
            outer.append("", query);
            outer.sql.append(')');
            query = outer;
        }
        // This outer wrap makes the result a test on root rowids, even for a field on the root
        // itself, where there are no links.
        Query rootCondition = new Query(ROWID_OBJECT + " IN (SELECT " + ROWID_OBJECT + " FROM " + coRoot.getHubObject()
                + " WHERE ");
        rootCondition.append("", query);
        rootCondition.sql.append(')');
        return rootCondition;
    }

    /**
     * Counts the values that the field holds in the records of its node reached from the hits.
     */
    private static void countFacet(Connection connection, CORoot coRoot, String fieldPath, Query hitQuery,
            Map<String, Integer> counts) throws SipException, SQLException {
        XmlObject<?, ?> node = COUtil.getNode(coRoot, fieldPath);
        if (!(node instanceof COField)) {
            throw new SipException("SIP-50207", fieldPath, "not a field of " + coRoot.getName(), null);
        }
        // ORDER BY is cut off because the hit query is used as a subquery here; its bound values
        // are copied along with it.
        String hits = StringUtils.substringBefore(hitQuery.sql.toString(), " ORDER BY ");
        Query rows = new Query("");
        rows.append("", new Query(hits, hitQuery.params));
        String table = coRoot.getHubObject();
        // Each step moves the row set one node down: it takes the rows of the lower table whose
        // key matches the upper rows in the current set, and `table` follows along.
        for (Link link : links(coRoot, COUtil.getParentPath(fieldPath))) {
            Query next = new Query("SELECT " + ROWID_OBJECT + " FROM " + link.table + " WHERE " + link.nodeSideColumn
                    + " IN (SELECT " + link.parentSideColumn + " FROM " + table + " WHERE " + ROWID_OBJECT + " IN (");
            next.append("", rows);
            next.sql.append("))");
            rows = next;
            table = link.table;
        }
        String column = ((COField) node).getColumnName();
        // Only non-null values are counted. Values are trimmed and merged, so entries that differ
        // only in surrounding spaces, or that come from several entities, add up.
        Query count = new Query("SELECT " + column + ", COUNT(*) FROM " + table + " WHERE " + ROWID_OBJECT + " IN (");
        count.append("", rows);
        count.sql.append(") AND ").append(column).append(" IS NOT NULL GROUP BY ").append(column);
        try (PreparedStatement statement = count.prepare(connection); ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                counts.merge(StringUtils.trim(resultSet.getString(1)), resultSet.getInt(2), Integer::sum);
            }
        }
    }

    /**
     * The joins from the root down to the node of the path, one for each node below the root.
     */
    private static List<Link> links(CORoot coRoot, String nodePath) throws SipException {
        // An empty path, as for a field on the root, gives no links.
        List<Link> links = new ArrayList<>();
        String[] names = StringUtils.split(nodePath, '.');
        COSimple<?, ?> parent = coRoot;
        for (int i = 0; i < names.length; i++) {
            // Each prefix of the path must resolve to a constrained node.
            XmlObject<?, ?> node = COUtil.getNode(coRoot, StringUtils.join(names, '.', 0, i + 1));
            if (!(node instanceof COConstrained)) {
                throw new SipException("SIP-50207", nodePath, "not a node of " + coRoot.getName(), null);
            }
            COSimple<?, ?> child = ((COConstrained) node).getConstrainedObject();
            ForeignKey foreignKey = new ForeignKey(((COConstrained) node).getConstraint());
            // When the foreign key's child table is the lower node's table and not the upper
            // one's, the lower table holds the key, so the upper side uses the parent column.
            // Otherwise the columns are swapped, because the upper table holds the key.
            boolean childHoldsKey = foreignKey.getChildTable().equals(child.getHubObject())
                    && !foreignKey.getChildTable().equals(parent.getHubObject());
            links.add(new Link(child.getHubObject(),
                    childHoldsKey ? foreignKey.getParentColumn() : foreignKey.getChildColumn(),
                    childHoldsKey ? foreignKey.getChildColumn() : foreignKey.getParentColumn()));
            // The next step compares against this node's table.
            parent = child;
        }
        return links;
    }

    /**
     * A join from a node's table to the table of the node below it: the column of the upper table
     * equals the column of the lower one.
     */
    private static final class Link {

        private final String table;

        /**
         * The column on the upper table's side of the join.
         */
        private final String parentSideColumn;

        /**
         * The column of `table` that is matched against the upper side's column.
         */
        private final String nodeSideColumn;

        Link(String table, String parentSideColumn, String nodeSideColumn) {
            this.table = table;
            this.parentSideColumn = parentSideColumn;
            this.nodeSideColumn = nodeSideColumn;
        }
    }

    /**
     * SQL with its bound values.
     */
    private static final class Query {

        /**
         * Every '?' in the text has exactly one value in params, in the same order.
         */
        private final StringBuilder sql;

        private final List<Object> params;

        Query(String sql) {
            this(sql, new ArrayList<>());
        }

        Query(String sql, List<Object> params) {
            this.sql = new StringBuilder(sql);
            // The values are copied so that two queries never share one list.
            this.params = new ArrayList<>(params);
        }

        /**
         * Text and values are joined together, so the placeholder order stays matched.
         */
        void append(String separator, Query other) {
            sql.append(separator).append(other.sql);
            params.addAll(other.params);
        }

        PreparedStatement prepare(Connection connection) throws SQLException {
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                // JDBC parameter indexes start at 1, and setObject leaves the SQL type to the
                // driver.
                statement.setObject(i + 1, params.get(i));
            }
            return statement;
        }
    }
}
