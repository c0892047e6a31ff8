package com.valmeto.mdm.cs.securityfilter.sql;

import com.google.common.base.Optional;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.sif.message.RecordKey;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.StringUtil;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.Table;
import com.torsanor.util.database.sql.WhereClause;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.dba.deala.Deala;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The filter of a user whose roles hold data security filters. A record of an element is readable
 * when the records on its path up to the root of the filter, joined through the constraints of the
 * CO, meet the conditions the user's roles set on their base objects, and the root record is in
 * one of the states the filter was made for.
 */
public class RoleSqlSecurityFilter implements SqlSecurityFilter {

    private static final String ROWID_OBJECT = "ROWID_OBJECT";

    private final ConnectionData connectionData;

    private final Simple root;

    private final int[] states;

    private final Map<String, List<String>> conditions;

    /**
     * @param conditions the conditions of the user's roles by base object name; a base object the
     *            map does not name is not filtered
     * @param states the hub states the root record may be in, or null for any
     */
    public RoleSqlSecurityFilter(ConnectionData connectionData, Simple root, int[] states,
            Map<String, List<String>> conditions) {
        this.connectionData = connectionData;
        this.root = root;
        this.states = states;
        this.conditions = conditions;
    }

    @Override
    public Optional<String> getFilter(Simple simple, String rowidColumn) {
        List<COSimple<?, ?>> path = getPath(simple);
        boolean filtered = false;
        for (COSimple<?, ?> node : path) {
            filtered |= conditions.containsKey(node.getHubObject());
        }
        if (!filtered) {
            return Optional.absent();
        }

        SelectStatementBuilder builder = connectionData.createSelectStatementBuilder();
        WhereClause where = builder.getWhereClause();
        for (int i = 0; i < path.size(); i++) {
            COSimple<?, ?> node = path.get(i);
            String alias = "s" + i;
            builder.addToFromList(new Table(node.getHubObject(), alias));
            if (i > 0) {
                // the join of the node below, in the direction its constraint points
                ForeignKey foreignKey = new ForeignKey(((COComposite<?, ?>) node).getConstraintForChild(path.get(i - 1)));
                String below = "s" + (i - 1);
                boolean belowHoldsKey = foreignKey.getChildTable().equals(path.get(i - 1).getHubObject());
                and(where);
                where.addComparison(new Comparison(
                        new SimpleColumn(belowHoldsKey ? alias : below, foreignKey.getParentColumn()),
                        ComparisonOperator.EQUALS,
                        new SimpleColumn(belowHoldsKey ? below : alias, foreignKey.getChildColumn())));
            }
            List<String> nodeConditions = conditions.get(node.getHubObject());
            if (nodeConditions != null) {
                // each condition is read in its own scope, the base object's table alone
                and(where);
                where.addToClause(alias + "." + ROWID_OBJECT + " IN (SELECT "
                        + ROWID_OBJECT + " FROM " + node.getHubObject() + " WHERE (" + StringUtils.join(nodeConditions, ") OR (")
                        + "))");
            }
        }
        String rootAlias = "s" + (path.size() - 1);
        if (states != null && path.get(path.size() - 1) == root.toBeNode() && root.getHubObject().isStateEnabled()) {
            and(where);
            where.addInComparison(new SimpleColumn(rootAlias, "HUB_STATE_IND"), states);
        }
        builder.addToSelectList(new SimpleColumn("s0", ROWID_OBJECT));
        return Optional.of(rowidColumn + " IN (" + builder + ")");
    }

    /**
     * Reads whether the record of the key meets the filter.
     */
    @Override
    public Optional<String> getFilter(Simple simple, RecordKey recordKey) {
        String tableName = simple.getHubObject().getUid().getName();
        Optional<String> filter = getFilter(simple, tableName + "." + ROWID_OBJECT);
        if (filter.isPresent()) {
            try (Connection connection = connectionData.getDatabaseConnection()) {
                Deala deala = new Deala(connection);
                String rowid = recordKey.getRowid();
                if (StringUtils.isBlank(rowid) && recordKey.getRowidXref() != null) {
                    rowid = BaseObjectQueries.findRowidByXref(deala, tableName, Long.valueOf(recordKey.getRowidXref()));
                } else if (StringUtils.isBlank(rowid)) {
                    rowid = BaseObjectQueries.findRowidBySourceKey(deala, tableName, recordKey.getSystemName(),
                            recordKey.getSourceKey());
                }
                // a key of no record finds nothing to deny; reading it finds no record
                if (rowid != null && deala.queryRows("SELECT " + ROWID_OBJECT + " FROM " + tableName + " WHERE "
                        + tableName + "." + ROWID_OBJECT + " = ? AND " + filter.get(), StringUtil.padRowid(rowid.trim()))
                        .isEmpty()) {
                    throw new DataAccessDeniedException("SIP-55101", new Object[] {simple.getFullName(), rowid.trim()});
                }
            } catch (SQLException | DataAccessException e) {
                throw new IllegalStateException("Error checking the data security filter of " + simple.getFullName(), e);
            }
        }
        return filter;
    }

    /**
     * The CO nodes from the element up to the root of the filter; the element alone when the root
     * is not above it.
     */
    private List<COSimple<?, ?>> getPath(Simple simple) {
        List<COSimple<?, ?>> path = new ArrayList<>();
        Object node = simple.toBeNode();
        while (node instanceof COSimple) {
            path.add((COSimple<?, ?>) node);
            if (node == root.toBeNode()) {
                return path;
            }
            node = ((COSimple<?, ?>) node).getParent();
            if (!(node instanceof COComposite)) {
                break;
            }
        }
        List<COSimple<?, ?>> alone = new ArrayList<>();
        alone.add((COSimple<?, ?>) simple.toBeNode());
        return alone;
    }

    private static void and(WhereClause where) {
        if (where.hasConditions()) {
            where.addLogicalOperator(LogicalOperator.AND);
        }
    }
}
