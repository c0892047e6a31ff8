/*
 * Pages through the relationship records that link a root record to related entities. It searches
 * the relationship's hub object, and its subquery selects rel.ROWID_OBJECT for rows tied to the
 * root, narrowed by the superclass's filter helpers and by the entity label. The parent and child
 * tables are both limited to the requested hub states. Results are sorted by the child column of
 * the to side's foreign key.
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

/**
 * Loads relationship records related to the root record using a search query.
 * 
 */
public class RelationshipsLoader extends EntityLoader {

	RelationshipsLoader(StepContext stepContext, String rootRowidObject) {
		super(stepContext, rootRowidObject);	
	}

	/**
	 * Returns an empty page if the relationship's from side has no constraint.
	 */
	@Override
	public Page<Record> load(CORelationship rel) throws StepException {
		if (rel.getFrom().getConstraint() == null) {
			return Page.emptyPage();
		}

		return super.load(rel);
	}

	@Override
	protected String buildFilterSql(CORelationship rel) throws StepException{
		SelectStatementBuilder builder = createSelectStatementBuilder();
		Column rootColumn = getRootColumn();

		builder.addToSelectList(new SimpleColumn("rel", "ROWID_OBJECT"));

		WhereClause whereClause = builder.getWhereClause();
		
		// Anchors the subquery to the root record and gives the clause its first condition, which
		// later AND-joined filters rely on.
		whereClause.addComparison(new Comparison(rootColumn, ComparisonOperator.EQUALS, rootRowidObject));
		addHsiAndPendingFilters(rel, builder, "rel");
		addShellFilter(rel, "rel", whereClause);

		addJoinsAndFilters(rel, builder);

		CoRoot coRoot = getFilteredCoRoot(rel);
		COSimple<?, ?> coSimple = ((SimpleImpl) coRoot).getDelegate();

		addFilters(whereClause, getFilteredTableAlias(), coRoot, coSimple.getLabelExistsFormat(), entityLabel);

		// Both tables get the same state list, so a row qualifies only when parent and child are
		// both in the requested states; with no states set, for example, this adds p.HUB_STATE_IND
		// IN (1) AND c.HUB_STATE_IND IN (1). The brackets keep the pair together after the earlier
		// conditions.
		if (StringUtils.isNotBlank(whereClause.getWhereClause())) {
			whereClause.addLogicalOperator(LogicalOperator.AND);
			whereClause.addOpenBracket();
			whereClause.addInComparison(new SimpleColumn(PARENT_TABLE_ALIAS, "HUB_STATE_IND"), getInHSI());
			whereClause.addLogicalOperator(LogicalOperator.AND);
			whereClause.addInComparison(new SimpleColumn(CHILD_TABLE_ALIAS, "HUB_STATE_IND"), getInHSI());
			whereClause.addCloseBracket();
		} else {
			whereClause.addInComparison(new SimpleColumn(PARENT_TABLE_ALIAS, "HUB_STATE_IND"), getInHSI());
			whereClause.addLogicalOperator(LogicalOperator.AND);
			whereClause.addInComparison(new SimpleColumn(CHILD_TABLE_ALIAS, "HUB_STATE_IND"), getInHSI());
		}

		return builder.getSqlStatement();
	}

	@Override
	MrmBaseObject getBo(CORelationship rel) {
		// Searching the hub object makes the results relationship records, which matches the
		// rel.ROWID_OBJECT selected in buildFilterSql.
		return rel.findHubObject(mrmRepository);
	}

	@Override
	protected String buildOrderBy(CORelationship rel) {
		return new ForeignKey(rel.getTo().getConstraint()).getChildColumn();
	}
}
