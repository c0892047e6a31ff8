/*
 * Static, stateless helpers that turn composite-object configuration into SQL pieces. They build
 * IN or NOT IN filters from field filter operators, equality joins from the foreign-key constraint
 * between a parent and a child, and the chain of simple objects along a dotted path. Each helper
 * writes into the caller's WhereClause or SelectStatementBuilder.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.WhereClause;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CoCsSqlBuilderHelper {

    /**
     * Each field with a filter operator adds one comparison on alias.column. AND is added only
     * when the clause already has a condition, so the first filter has no leading operator. IN
     * maps to addInComparison, and any other operator becomes NOT IN.
     */
    public static void addFilters(WhereClause where, COSimple<?, ?> co, String alias) {
        for (COField field : co.getCoFields()) {
            FilterOperatorElement op = field.getFilterOperator();
            if (op != null) {
                if (where.hasConditions()) {
                    where.addLogicalOperator(LogicalOperator.AND);
                }
                SimpleColumn columnLHS = new SimpleColumn(alias, field.getColumnName());
                List<String> values = field.getFilterValues();
                if (FilterOperatorElement.IN.equals(op)) {
                    where.addInComparison(columnLHS, values.toArray(new String[values.size()]));
                } else {
                    where.addNotInComparison(columnLHS, values.toArray(new String[values.size()]));
                }
            }
        }
    }

    public static void addJoin(SelectStatementBuilder root, String parentAlias, String childAlias,
                               COSimple<?, ?> parent, COSimple<?, ?> child) {
        // Unlike addFilters, this adds AND unconditionally, so it expects the where clause to hold
        // a condition already.
        root.getWhereClause().addLogicalOperator(LogicalOperator.AND);
        root.getWhereClause().addComparison(createJoin(parentAlias, childAlias, parent, child));
    }

    public static Comparison createJoin(String parentAlias, String childAlias, COSimple<?, ?> parent, COSimple<?,?> child) {
        // The constraint is looked up from parent to child first, then the other way; both casts
        // require the objects to be COComposite.
        String constraint = ((COComposite)parent).getConstraintForChild(child);
        if (constraint == null) {
            constraint = ((COComposite)child).getConstraintForChild(parent);
        }
        ForeignKey relationship = new ForeignKey(constraint);
        // The aliases are swapped when the constraint's child table is not the child's hub object,
        // so the key's parent column always takes the alias of the object on the constraint's
        // parent side.
        if (relationship.getChildTable().equals(child.getHubObject())) {
            return createJoin(relationship, parentAlias, childAlias);
        } else {
            return createJoin(relationship, childAlias, parentAlias);
        }
    }

    /**
     * Produces parentAlias.parentColumn = childAlias.childColumn.
     */
    private static Comparison createJoin(ForeignKey relationship, String parentAlias, String childAlias) {
        SimpleColumn parentColumn = new SimpleColumn(parentAlias, relationship.getParentColumn());
        SimpleColumn childColumn = new SimpleColumn(childAlias, relationship.getChildColumn());
        return new Comparison(parentColumn, ComparisonOperator.EQUALS, childColumn);
    }

    /**
     * For the path "A.B.C", the prefixes "A", "A.B" and "A.B.C" are resolved in turn, giving one
     * entry per path element in order. An unknown prefix throws SIP-50131 with that prefix.
     */
    public static List<COSimple<?,?>> getCOSimplesFromCOPath(MrmRepository rep, String fullPath, boolean ignoreFK) {
        List<COSimple<?, ?>> result = new ArrayList<>();
        String [] pathElements = StringUtils.split(fullPath, '.');
        for (int i = 0; i < pathElements.length; i ++) {
            String currentPathEl = StringUtils.join(pathElements, '.', 0, i + 1);
            XmlObject<?, ?> el = COUtil.getNode(rep.getCOConfig(), currentPathEl, ignoreFK);
            if (el == null ) {
                throw new SipRuntimeException("SIP-50131", currentPathEl, currentPathEl + " not found!");
            } else {
                if (el instanceof COSimple) {
                    result.add((COSimple<?,?>) el);
                } else {
                    // Any node that is not a COSimple is cast to COReference and replaced by the
                    // object it references.
                    result.add(((COReference<?, ?>) el).getReferencedObject());
                }
            }
        }
        return result;
    }
}
