/*
 * Loads relationship rows instead of entities. It reuses the reversed join layout from the parent
 * class but selects rel.ROWID_OBJECT. buildFilterSql adds its parts in this order: the root match
 * on c, the hub state and pending filters on rel, the shell filter, the joins, the entity filters
 * on p, and finally the HUB_STATE_IND checks on both p and c. Relationships without a from
 * constraint produce an empty page and skip the query.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.torsanor.util.database.sql.Column;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.WhereClause;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.Page;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.sif.message.Record;

import org.apache.commons.lang.StringUtils;

public class RevertedRelationshipsLoader extends RevertedEntityLoader {
  RevertedRelationshipsLoader(StepContext stepContext, String rootRowidObject) {
    super(stepContext, rootRowidObject);
  }

  @Override
  public Page<Record> load(final CORelationship rel) throws StepException {
    // The from constraint is needed to build the from foreign key that buildOrderBy reads, so a
    // relationship without one returns no records.
    if (rel.getFrom().getConstraint() == null) {
      return Page.emptyPage();
    }
    return super.load(rel);
  }

  @Override
  protected String buildFilterSql(CORelationship rel) throws StepException {
    final SelectStatementBuilder sqlStatementBuilder = createSelectStatementBuilder();

    final Column rootColumn = getRootColumn();
    // Only the link row ids are selected. The entity tables are used only for joining and
    // filtering.
    sqlStatementBuilder.addToSelectList(new SimpleColumn("rel", "ROWID_OBJECT"));
    final WhereClause whereClause = sqlStatementBuilder.getWhereClause();
    whereClause.addComparison(new Comparison(
        rootColumn, ComparisonOperator.EQUALS, rootRowidObject
    ));

    // The state, pending and shell filters target the link table rel, not the entity tables.
    addHsiAndPendingFilters(rel, sqlStatementBuilder, "rel");
    addShellFilter(rel, "rel", whereClause);

    addJoinsAndFilters(rel, sqlStatementBuilder);

    final CoRoot coRoot = getFilteredCoRoot(rel);
    // The label-exists format comes from the COSimple wrapped by the root, and the cast assumes
    // the root is a SimpleImpl.
    final COSimple<?, ?> coSimple = ((SimpleImpl) coRoot).getDelegate();
    addFilters(whereClause, getFilteredTableAlias(), coRoot, coSimple.getLabelExistsFormat(), entityLabel);

    // If earlier steps left text in the clause, the two state checks are ANDed in as a bracketed
    // group. Otherwise they start the clause with no leading AND.
    if (StringUtils.isNotBlank(whereClause.getWhereClause())) {
      whereClause.addLogicalOperator(LogicalOperator.AND);
      whereClause.addOpenBracket();

      // Both ends must be in one of the getInHSI states, so a relationship whose p or c row is in
      // any other state is excluded.
      whereClause.addInComparison(new SimpleColumn("p", "HUB_STATE_IND"), getInHSI());

      whereClause.addLogicalOperator(LogicalOperator.AND);
      whereClause.addInComparison(new SimpleColumn("c", "HUB_STATE_IND"), getInHSI());

      whereClause.addCloseBracket();
    } else {
      whereClause.addInComparison(new SimpleColumn("p", "HUB_STATE_IND"), getInHSI());

      whereClause.addLogicalOperator(LogicalOperator.AND);
      whereClause.addInComparison(new SimpleColumn("c", "HUB_STATE_IND"), getInHSI());
    }

    return sqlStatementBuilder.getSqlStatement();
  }

  @Override
  MrmBaseObject getBo(final CORelationship rel) {
    // The records here are relationship rows, so the base object is the relationship's own hub
    // object and not the entity's.
    return rel.findHubObject(mrmRepository);
  }

  @Override
  protected String buildOrderBy(CORelationship rel) {
    // The sort uses the from key's child column, which belongs to the link table.
    return new ForeignKey(rel.getFrom().getConstraint()).getChildColumn();
  }
}
