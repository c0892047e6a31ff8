/*
 * Turns a comma-separated sort string such as "name,-address.state" into SortCriteria for a
 * composite object's database query. Each token resolves first to a column of the root object,
 * then to a named system field, and then, when a repository is given and the token has a dot, to a
 * child field reached through match path components. Tokens that resolve to nothing are dropped.
 * Child fields yield join-only items for the components between root and field, plus one orderable
 * item, which SortCriteria later splits into join uids and ORDER BY text or a column map.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.util.database.sql.RangeFunctionColumn;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.util.ChildFilterSqlBuilder;
import com.quanotro.mrm.repository.beans.schema.COConstrained;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmMatchPathComponent;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class CoFilterSortParser extends CoFilterParser {

    private static final Logger LOGGER = Logger.getLogger(CoFilterSortParser.class);

    private static final Pattern MINUS = Pattern.compile("-");
    /**
     * PLUS is written as a character class because a bare + is a regex quantifier and
     * Pattern.compile("+") throws PatternSyntaxException.
     */
    private static final Pattern PLUS = Pattern.compile("[+]");

    /**
     * Inner (non-static) class, so it is created from a parser instance; it keeps the given list
     * itself, in parse order, without copying or sorting it.
     */
    public class SortCriteria {

        private List<SortItem> sortItems;

        public SortCriteria(List<SortItem> sortItems) {
            this.sortItems = sortItems;
        }

        List<String> joinUids() {
            ArrayList<String> joinUids = new ArrayList<>();

            for (SortItem sortItem : sortItems) {
                if (sortItem.isJoinUid()) {
                    joinUids.add(sortItem.asJoinUid());
                }
            }

            return joinUids;
        }

        /**
         * Keeps items that have both a column and a sort order, which skips join-only items; with
         * includeJoined false it also drops orderable items on a match path component, leaving
         * only root-table columns.
         */
        public List<SortItem> orderBy(boolean includeJoined) {
            ArrayList<SortItem> joinUids = new ArrayList<>();

            for (SortItem sortItem : sortItems) {
                if (sortItem.isOrderBy()) {
                    if (!includeJoined && sortItem.isJoinUid()) {
                        continue;
                    }
                    joinUids.add(sortItem);
                }
            }

            return joinUids;
        }

        /**
         * Columns get the bo prefix only when joins are both included and present, so they stay
         * unambiguous next to joined tables. Duplicate columns overwrite one another and the map
         * keeps the input order.
         */
        Map<String, RangeFunctionColumn.SortOrder> orderByAsMap(boolean includeJoined) {
            boolean hasJoinUids = !joinUids().isEmpty();
            Map<String, RangeFunctionColumn.SortOrder> map = new LinkedHashMap<>();
            for (SortItem sortItem : orderBy(includeJoined)) {
                map.put(sortItem.asSortColumn(includeJoined && hasJoinUids), sortItem.getSortOrder());
            }

            return map;
        }

        /**
         * With includeJoined true and two items, one on mpc A (STATE, DESC) and one on bo B (NAME,
         * ASC), this gives "A.STATE DESC,B.NAME ASC"; with false the mpc item is dropped and the
         * result is "NAME ASC". At least one orderable item is needed, because removing the
         * trailing comma on an empty builder calls deleteCharAt(-1), which throws
         * StringIndexOutOfBoundsException.
         */
        String orderByAsString(boolean includeJoined) {
            boolean hasJoinUids = !joinUids().isEmpty();
            StringBuilder orderBy = new StringBuilder();

            for (SortItem sortItem : orderBy(includeJoined)) {
                orderBy.append(sortItem.asSortColumn(includeJoined && hasJoinUids)).
                    append(' ').
                    append(sortItem.getSortOrder().name()).
                    append(',');
            }

            return orderBy.deleteCharAt(orderBy.length()-1).toString();
        }

        public boolean isEmpty() {
            return sortItems.isEmpty();
        }
    }

    /**
     * An item is join-only when it has an mpc but no column or order, and orderable when column
     * and order are both set; a child field reached through a match path component is both.
     */
    public static class SortItem {

        private String mpc;
        private String bo;
        private String column;
        private RangeFunctionColumn.SortOrder sortOrder;

        SortItem(String mpc, String bo, String column, RangeFunctionColumn.SortOrder sortOrder) {
            this.mpc = mpc;
            this.bo = bo;
            this.column = column;
            this.sortOrder = sortOrder;
        }

        public String getMpc() {
            return mpc;
        }

        public String getBo() {
            return bo;
        }

        public String getColumn() {
            return column;
        }

        public RangeFunctionColumn.SortOrder getSortOrder() {
            return sortOrder;
        }

        public boolean isJoinUid() {
            return mpc != null;
        }

        public boolean isOrderBy() {
            return sortOrder != null && column != null;
        }

        /**
         * Validate.notNull throws IllegalArgumentException when there is no mpc, so callers check
         * isJoinUid first, as joinUids does.
         */
        String asJoinUid() {
            Validate.notNull(mpc);
            return QuanotroObjectType.MATCH_PATH_COMPONENT.makeUid(mpc);
        }

        /**
         * An mpc prefix always wins and ignores the flag; otherwise bo "B" with column "NAME"
         * gives "B.NAME" when prefixed and "NAME" when not.
         */
        String asSortColumn(boolean prefixed) {
            Validate.notNull(column);
            if (mpc != null) {
                return mpc + "." + column;
            } else if (bo != null && prefixed) {
                return bo + "." + column;
            } else {
                return column;
            }
        }
    }

    public SortCriteria getOrderByDb(MrmRepository mrmRepository, String order, Simple simple) {

        return getOrderByDb(mrmRepository, order, simple, Collections.<String, String>emptyMap());
    }

    /**
     * Passes no repository, so dotted child paths are never resolved here; orderByAsMap(false)
     * then returns only unprefixed root columns.
     */
    public Map<String, RangeFunctionColumn.SortOrder> getOrderByDb(String order, Simple simple, Map<String, String> systemFields) {

        return getOrderByDb(null, order, simple, systemFields).orderByAsMap(false);
    }

    private SortCriteria getOrderByDb(MrmRepository mrmRepository, String order, Simple simple, Map<String, String> systemFields) {
        List<SortItem> list = new LinkedList<SortItem>();

        if (StringUtils.isNotBlank(order)) {
            String[] split = COMMA.split(order);

            for (String buffer : split) {
                String columnOrder = buffer.trim();

                // A leading minus means descending; otherwise the first plus anywhere in the token
                // is removed, so "+name" and "name" both sort ascending.
                boolean desc = columnOrder.startsWith("-");
                String fieldPath = desc
                    ? MINUS.matcher(columnOrder).replaceFirst("")
                    : PLUS.matcher(columnOrder).replaceFirst("");

                String columnName = getColumnNameSafe(simple, fieldPath);

                if (StringUtils.isBlank(columnName)){
                    columnName = systemFields.get(fieldPath);
                }

                // Direct and system-field columns carry the root hub object's uid name as bo, used
                // as a prefix only when the criteria also contain joins.
                if (StringUtils.isNotBlank(columnName)) {
                    list.add(new SortItem(
                        null, simple.getHubObject().getUid().getName(), columnName, desc ? RangeFunctionColumn.SortOrder.DESC : RangeFunctionColumn.SortOrder.ASC
                    ));
                } else if (fieldPath.contains(".") && mrmRepository != null) {
                    int pos = fieldPath.lastIndexOf(".");
                    String rootPath = simple.getFullName(); //  ORS.person
                    String path = rootPath + "." + fieldPath.substring(0, pos);
                    String fieldName = fieldPath.substring(pos + 1);

                    // path = ORS.person.address
                    // fieldName = state
                    list.addAll(getSortOrderForOneField(mrmRepository, desc, rootPath, path, fieldName));
                }
            }
        }

        return new SortCriteria(list);
    }

    /**
     * Reads the COSimples along path as a list in which index rootDepth-1 is the root object and
     * the last entry is the object holding the field.
     */
    public List<SortItem> getSortOrderForOneField(MrmRepository mrmRepository, boolean desc, String rootPath, String path,
                                                          String fieldName) {

        // Field from Mpc is preferred to column for sorting on clients.
        List<SortItem> result = new ArrayList<>();
        try {
            List<COSimple<?, ?>> simples = new ChildFilterSqlBuilder().getCOSimplesFromCOPath(mrmRepository, path, true);

            // rootDepth counts the dot segments of rootPath, 2 for "ORS.person"; mpcRequired is
            // true when the list reaches past the root, and then a bare root-table column is not
            // used as a fallback.
            int rootDepth = rootPath.split("\\.").length;
            boolean mpcRequired = simples.size() > rootDepth;
            COSimple<?, ?> root = simples.get(rootDepth - 1);
            String ownerTable = root.getHubObject();
            COSimple<?, ?> child = simples.get(simples.size() - 1);

            simples = simples.subList(rootDepth, simples.size() - 1);

            XmlObject<?, ?> node = COUtil.getNode(child, fieldName);
            if (node != null) {
                String columnName;
                // A single reference sorts by its foreign-key column, the second element parsed
                // from its constraint; any other node kind yields no items.
                if (node instanceof COField) {
                    columnName = ((COField) node).getColumnName();
                }
                else if (node instanceof COReferenceOne) {
                    String constraint = ((COReferenceOne) node).getConstraint();
                    String[] strings = COUtil.parseConstrain(constraint);
                    columnName = strings[1];
                }
                else {
                    return result;
                }

                // The owner table is always the root's, while the expected parent starts at the
                // root and advances to each intermediate component's hub object, so each hop is
                // matched against the table before it.
                String expectedParentTable = root.getHubObject();

                for (COSimple<?, ?> coSimple : simples) {
                    if (coSimple instanceof COConstrained) {
                        MrmMatchPathComponent matchPathComponent = findMPC(mrmRepository, ownerTable, expectedParentTable, (COConstrained) coSimple);
                        if (matchPathComponent != null) {
                            result.add(new SortItem(matchPathComponent.getName(), null, null, null));
                        }
                    }

                    expectedParentTable = coSimple.getHubObject();
                }

                // If the child is not a COConstrained the cast throws, and the catch below returns
                // the join items gathered so far.
                MrmMatchPathComponent matchPathComponent = findMPC(mrmRepository, ownerTable, expectedParentTable, (COConstrained) child);
                if (matchPathComponent != null) {
                    result.add(new SortItem(matchPathComponent.getName(), null, columnName, desc ? RangeFunctionColumn.SortOrder.DESC : RangeFunctionColumn.SortOrder.ASC));
                }
                else if (StringUtils.isNotBlank(columnName) && !mpcRequired) {
                    result.add(new SortItem(null, root.getHubObject(), columnName, desc ? RangeFunctionColumn.SortOrder.DESC : RangeFunctionColumn.SortOrder.ASC));
                }
            }
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Returns the first match path component of the constraint's foreign key whose parent and
     * owner table names equal the expected ones, compared null-safely; if several match, the set's
     * iteration order decides. Null when the element has no constraint or nothing matches.
     */
    private static MrmMatchPathComponent findMPC(MrmRepository mrmRepository, String expectedOwnerTable, String expectedParentTable, COConstrained coConstrained) {
        MrmForeignKey mrmForeignKey = coConstrained.findConstraint(mrmRepository);
        if (mrmForeignKey != null) {
            Set<MrmMatchPathComponent> matchPathComponentsByForeignKeyId = mrmRepository.findMatchPathComponentsByForeignKeyId(mrmForeignKey.getRowid());

            for (MrmMatchPathComponent mrmMatchPathComponent : matchPathComponentsByForeignKeyId) {
                String parentTableName = mrmRepository.findTableById(mrmMatchPathComponent.getParentTableId()).getName();
                String ownerTableName = mrmRepository.findTableById(mrmMatchPathComponent.getOwnerTableId()).getName();

                if (StringUtils.equals(parentTableName, expectedParentTable) && StringUtils.equals(ownerTableName, expectedOwnerTable)) {
                    return mrmMatchPathComponent;
                }
            }
        }

        return null;
    }
}
