/*
 * Static helpers for the get-related step: relationship holders and reverted copies of
 * self-relationships, many-to-many detection, SQL text for entity labels and field IN/NOT IN
 * filters, and pager creation. They also cache per-relationship paging state in ServerCache, keyed
 * by ORS id and search token. The class keeps no state of its own.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.torsanor.cmx.server.ServerCache;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.torsanor.util.database.sql.SqlStatementBuilderHelper;
import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Filter;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.PagerWrapper;
import com.valmeto.mdm.sdo.co.base.RelatedEntity;
import com.valmeto.mdm.sdo.co.base.RelatedEntityPager;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.COSimple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class GetRelatedHelper {

    /**
     * Matches a {name} placeholder in a label format and captures name; a name cannot contain a
     * closing brace.
     */
    public static final Pattern LABEL_FIELD_PATTERN = Pattern.compile("\\{(?<field>[^\\}]+)\\}");
    /**
     * Key under which cacheData stores and getCachedData reads the metadata map; both sides must
     * use the same value.
     */
    public static final String BES_GET_RELATED_PARAMS = "getRealtedTokensParams";

    private GetRelatedHelper() {
    }

    /**
     * Pairs a relationship with whether it is walked from its to side; the flag can change, the
     * relationship cannot.
     */
    static class RelationshipMetadataHolder {
        private final CORelationship rel;
        private boolean reverted;

        RelationshipMetadataHolder(CORelationship rel, boolean reverted) {
            this.rel = rel;
            this.reverted = reverted;
        }

        public CORelationship getRel() {
            return rel;
        }

        public boolean isReverted() {
            return reverted;
        }

        void setReverted(boolean reverted) {
            this.reverted = reverted;
        }
    }

    /**
     * Paging state kept per relationship between requests: search token, total and first-record
     * position for both the relationship query and the entity query. It is Serializable so it can
     * be stored in ServerCache.
     */
    public static class LoadedRelMetadata implements Serializable {
        private static final long serialVersionUID = -111809980831608034L;

        String relatinshipToken;
        Integer relationshipRecordsTotal;
        Integer relationshipFirstRecord;
        String entityToken;
        Integer entityRecordsTotal;
        Integer entityFirstRecord;
    }



    /**
     * A relationship counts as many-to-many when its from side carries a constraint.
     */
    public static boolean isM2M(CORelationship rel) {
        return rel.getFrom() != null &&
            rel.getFrom().getConstraint() != null;
    }

    /**
     * Indexes the node's fields by name; Guava's uniqueIndex throws IllegalArgumentException if
     * two fields share a name.
     */
    public static Map<String, com.valmeto.mdm.cs.server.invoker.Field> getFields(Simple simple) {
        return Maps.uniqueIndex(simple.getFields(),
            new Function<com.valmeto.mdm.cs.server.invoker.Field, String>() {
                @Override
                public String apply(com.valmeto.mdm.cs.server.invoker.Field input) {
                    return input.getName();
                }
            });
    }

    /**
     * Returns a SQL string expression for an entity label. A blank format, or one with no
     * placeholder naming a known field, gives the quoted node label. Otherwise {label} becomes the
     * literal label, each known field becomes a concatenation with alias.column, and unknown
     * placeholders vanish. E.g. format "Name: {fullName}" with alias t, symbol || and column
     * FULL_NM gives 'Name: ' || t.FULL_NM || ''.
     */
    public static String getDbFilter(Simple simple, String labelFormat, String alias, DatabaseType databaseType) {
        COSimple<?, ?> beNode = ((SimpleImpl) simple).getDelegate();
        SqlStatementBuilderHelper sql = SqlBuilderFactory.getSqlStatementBuilderHelper(databaseType);
        if (StringUtils.isBlank(labelFormat)) {
            return getQuoted(sql.prepareStringForSql(getNotNullLabel(beNode)));
        }

        Matcher matcher = LABEL_FIELD_PATTERN.matcher(sql.prepareStringForSql(labelFormat));
        StringBuffer sb = new StringBuffer().append('\'');
        boolean hasFields = false;
        Map<String, com.valmeto.mdm.cs.server.invoker.Field> fields = getFields(simple);
        String concatSymbol = databaseType.getConcatSymbol();
        while (matcher.find()) {
            String field = matcher.group("field");
            String replacement;
            if ("label".equals(field)) {
                replacement = sql.prepareStringForSql(getNotNullLabel(beNode));
            } else {
                com.valmeto.mdm.cs.server.invoker.Field simpleField = fields.get(field);
                String columnName = null;
                if (simpleField != null) {
                    columnName = simpleField.getColumn().getNameSegment(1);
                }
                hasFields |= columnName != null;
                replacement =
                    columnName != null ? "' " + concatSymbol + " " + alias + "." + columnName + " " + concatSymbol + " '" : "";
            }
            // quoteReplacement stops $ and backslashes in the replacement from being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);

        // Closes the opening quote; appendTail has already added the text after the last
        // placeholder.
        if (hasFields) {
            sb.append('\'');
            return sb.toString();
        } else {
            return getQuoted(sql.prepareStringForSql(getNotNullLabel(beNode)));
        }
    }

    public static String getQuoted(String buffer) {
        return "'" + buffer + "'";
    }

    /**
     * Falls back to the node name when the label is null or whitespace.
     */
    public static String getNotNullLabel(BENode beNode) {
        String label = beNode.getLabel();
        if (StringUtils.isBlank(label)) {
            label = beNode.getName();
        }
        return label;
    }

    public static void cacheData(String orsId, String token, Map<String, LoadedRelMetadata> metadata) {
        // Nothing is stored when metadata is null.
        if (metadata != null) {
            ServerCache.getServerCache().put(ServerCache.CacheType.SEARCH_TOKENS, BES_GET_RELATED_PARAMS, orsId,
                token, metadata);
        }
    }

    /**
     * Gets the cached data.
     *
     * @param orsId  the ors id
     * @param token  the token
     * @return the cached data
     */
    public static Map<String, LoadedRelMetadata> getCachedData(String orsId, String token) {
        // Returns an empty map when the token is empty, the database cache is disabled for the
        // ORS, or nothing is cached under the token.
        if (StringUtils.isNotEmpty(token) && ServerCache.getServerCache().isDatabaseCacheEnabled(orsId)) {
            @SuppressWarnings("unchecked") Map<String, LoadedRelMetadata> metadata =
                (Map<String, GetRelatedHelper.LoadedRelMetadata>) ServerCache.getServerCache().get(
                    ServerCache.CacheType.SEARCH_TOKENS, BES_GET_RELATED_PARAMS, orsId, token);
            if (metadata != null) {
                return metadata;
            }
        }
        return Collections.emptyMap();
    }

    public static PagerWrapper getPager(StepContext stepContext, GetRelatedParams params)
        throws StepException {
        Pager pager = params.getPager();
        // Falls back to a new Pager object when the request carries none.
        if (pager == null) {
            pager = (Pager) stepContext.getRepository().getCsBaseTypes().createObject("Pager");
        }
        return new PagerWrapper(pager);
    }

    public static RelatedEntityPager createPagerObject(StepContext stepCtx,
                                                       List<RelatedEntity> dataObjects) {
        RelatedEntityPager pagerObject = stepCtx.getRepository().getCoBaseTypes().create(RelatedEntityPager.class);
        pagerObject.setRelatedEntity(dataObjects);
        return pagerObject;
    }

    /**
     * AND-joins one condition per field whose filter has values, e.g. t.A IN ('x', 'y') AND t.B
     * NOT IN ('z'). Fields without values add nothing, and with none at all the result is an empty
     * string.
     */
    public static String createDbFieldsFilters(SqlStatementBuilderHelper helper,
                                               Simple node,
                                               String alias) {
        String additionalFilters = "";
        for (Field field : node.getFields()) {
            if (field.getFilter() != null && field.getFilter().getValues() != null &&
                !field.getFilter().getValues().isEmpty()) {
                String filter = createDBFieldFilters(helper, alias, field);
                if (StringUtils.isNotBlank(filter)) {
                    additionalFilters += (additionalFilters.length() == 0 ? "" : " AND ") + filter;
                }
            }
        }
        return additionalFilters;
    }

    /**
     * Builds the IN / NOT IN condition for a single field.
     *
     */
    protected static String createDBFieldFilters(SqlStatementBuilderHelper helper,
                                                 String alias,
                                                 Field field) {
        // Any operator other than IN, including none, yields NOT IN. Each value goes through
        // prepareStringForSql and is single-quoted, and values are separated by commas.
        String additionalFilters = alias + "." + field.getColumn().getNameSegment(1);
        if (Filter.Operator.IN.equals(field.getFilter().getOperator())) {
            additionalFilters += " IN (";
        } else {
            additionalFilters += " NOT IN (";
        }
        boolean first = true;
        for (String value : field.getFilter().getValues()) {
            if (first) {
                first = false;
            } else {
                additionalFilters += ", ";
            }
            additionalFilters += "'" + helper.prepareStringForSql(value) + "'";
        }
        additionalFilters += ")";
        return additionalFilters;
    }

    /**
     * True when start is not the object on the relationship's from side, meaning the hop runs from
     * the to side back to the from side.
     */
    public static boolean isReverted(CORelationship input, String start) {
        return !start.equals(input.getFrom().getDataObject().getObject());
    }

    /**
     * For self-relationships, whose from and to objects are equal, isReverted always returns
     * false, so this adds the reverse walk as a reverted copy sharing the same relationship. Other
     * relationships, and directed ones when direction is honored, get no copy.
     */
    public static List<RelationshipMetadataHolder> generateReverted(Iterable<RelationshipMetadataHolder> holders, boolean honorDirection) {
        List<RelationshipMetadataHolder> revertedHolders = new ArrayList<RelationshipMetadataHolder>();
        for (RelationshipMetadataHolder holder : holders) {
            CORelationship rel = holder.getRel();
            if ((honorDirection && rel.isDirected()) || !rel.getFrom().getDataObject().getObject().equals(rel.getTo().getDataObject().getObject())) {
                continue;
            }
            RelationshipMetadataHolder revertedHolder = new RelationshipMetadataHolder(holder.getRel(), true);
            revertedHolders.add(revertedHolder);
        }
        return revertedHolders;
    }
}
