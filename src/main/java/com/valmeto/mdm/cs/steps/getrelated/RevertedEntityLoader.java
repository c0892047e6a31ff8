/*
 * Loads related records with the relationship read backwards: the relationship's from side is the
 * filtered entity under alias p, and the opposite side is alias c. The root rowid is matched on c.
 * For many-to-many relationships the SQL joins c, the link table rel and p, and applies the link's
 * own filters. Otherwise p is the child table of the to foreign key, joined straight to its parent
 * c. The sort column and the base object are both taken from the reversed side.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.torsanor.util.database.sql.Column;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.Table;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;

public class RevertedEntityLoader extends EntityLoader {
  RevertedEntityLoader(StepContext stepContext, String rootRowidObject) {
    super(stepContext, rootRowidObject);
  }

  @Override
  protected CoRoot getFilteredCoRoot(CORelationship rel) {
    // The filtered side is the relationship's from data object, fetched by name from the
    // repository and cast to CoRoot.
    return (CoRoot) stepContext.getRepository().getCoElement(rel.getFrom().getDataObject().getObject());
  }

  /**
   * The aliases p and c are also written literally in addJoinsAndFilters and getRootColumn, so
   * they must be changed together.
   */
  @Override
  protected String getFilteredTableAlias() {
    return "p";
  }

  @Override
  protected String getOppositeTableAlias() {
    return "c";
  }

  @Override
  protected void addJoinsAndFilters(CORelationship rel, SelectStatementBuilder sqlStatementBuilder) {
    // Both keys are resolved up front because the many-to-many branch uses both of them.
    ForeignKey toForeignKey = getToForeignKey(rel);
    ForeignKey fromForeignKey = getFromForeignKey(rel);
    if (from == "FROM") {
      sqlStatementBuilder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
      sqlStatementBuilder.getWhereClause().addComparison(
          new Comparison(new SimpleColumn("rel", fromForeignKey.getChildColumn()), ComparisonOperator.EQUALS, rootRowidObject)
      );
    } else if (from == "TO") {
      sqlStatementBuilder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
      sqlStatementBuilder.getWhereClause().addComparison(
          new Comparison(new SimpleColumn("rel", toForeignKey.getChildColumn()), ComparisonOperator.EQUALS, rootRowidObject)
      );
    }

    // Many-to-many: c is the parent of the to key and p is the parent of the from key. Both are
    // joined through the link child table rel, and the link is then filtered by the relationship's
    // label.
    if (GetRelatedHelper.isM2M(rel)) {
      sqlStatementBuilder.addToFromList(new Table(toForeignKey.getParentTable(), "c"));
      sqlStatementBuilder.addToFromList(new Table(toForeignKey.getChildTable(), "rel"));
      addJoin(sqlStatementBuilder.getWhereClause(), toForeignKey, "c", "rel");

      sqlStatementBuilder.addToFromList(new Table(fromForeignKey.getParentTable(), "p"));
      addJoin(sqlStatementBuilder.getWhereClause(), fromForeignKey, "p", "rel");

      Simple simpleRel = (Simple) stepContext.getRepository().getCoElement(rel.getName());
      addFilters(sqlStatementBuilder.getWhereClause(), "rel", simpleRel, rel.getLabelExistsFormat(), relationshipLabel);
    } else {
      // One-to-many: p is the child table of the to key and c is its parent, so the rows found are
      // the children that point at c.
      sqlStatementBuilder.addToFromList(new Table(toForeignKey.getChildTable(), "p"));
      sqlStatementBuilder.addToFromList(new Table(toForeignKey.getParentTable(), "c"));
      addJoin(sqlStatementBuilder.getWhereClause(), toForeignKey, "c", "p");
    }
  }

  @Override
  protected String buildOrderBy(CORelationship rel) {
    // A one-to-many sort uses the to key's parent column. A many-to-many sort uses the from key's
    // parent column.
    if (!GetRelatedHelper.isM2M(rel)) {
      return new ForeignKey(rel.getTo().getConstraint()).getParentColumn();
    }
    return new ForeignKey(rel.getFrom().getConstraint()).getParentColumn();
  }

  @Override
  protected Column getRootColumn() {
    // The root rowid is compared against c, which leaves p as the side whose rows are returned.
    return new SimpleColumn("c", "ROWID_OBJECT");
  }

  @Override
  MrmBaseObject getBo(final CORelationship rel) {
    // The base object is the hub object behind the from-side CO root, found by its uid name.
    CoRoot child = getFilteredCoRoot(rel);
    return mrmRepository.findBaseObjectByName(child.getHubObject().getUid().getName());
  }
}
