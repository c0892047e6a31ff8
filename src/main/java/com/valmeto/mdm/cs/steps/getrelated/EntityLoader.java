/*
 * Builds the SQL that selects ROWID_OBJECT of the related table (alias c) for one root record,
 * following a CORelationship that is either direct or many-to-many through a relationship table
 * (alias rel). buildFilterSql first adds the root condition on alias p. It then adds the hub-state
 * and pending filter, the shell type filter, the joins with the FROM/TO side condition, and the
 * label filters on c. Last, it appends a security filter text. The alias getters and filter steps
 * are protected, so a subclass can redirect which table is filtered. Inherited state such as
 * rootRowidObject, hubStateIndicators, shell2types, from and mrmRepository drives the choices.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.torsanor.util.database.sql.Column;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.Table;
import com.torsanor.util.database.sql.WhereClause;
import com.google.common.base.Optional;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilter;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class EntityLoader extends RelatedLoader {

	EntityLoader(StepContext stepContext, String rootRowidObject) {
		super(stepContext, rootRowidObject);
	}

	/**
	 * Builds the SQL selecting ROWID_OBJECT of the filtered table for the root record,
	 * with HSI/pending, shell type, join, label and security filters applied.
	 * 
	 * @param rel
	 * @return SQL statement
	 * @throws StepException
	 */
	@Override
	protected String buildFilterSql(final CORelationship rel) throws StepException {
		
		final SelectStatementBuilder builder = createSelectStatementBuilder();

		final boolean isM2m = GetRelatedHelper.isM2M(rel);
		// For many-to-many, the hub-state and shell filters apply to the relationship table.
		// Otherwise they apply to p, the root table that holds the foreign key.
		final String relTableAlias = isM2m ? "rel" : "p";
		final Column rootColumn = getRootColumn();

		builder.addToSelectList(new SimpleColumn(getFilteredTableAlias(), "ROWID_OBJECT"));
		// The root condition is the first predicate and has no leading operator. Each later filter
		// adds its own AND before its condition.
		builder.getWhereClause().addComparison(new Comparison(rootColumn, ComparisonOperator.EQUALS, rootRowidObject));

		addHsiAndPendingFilters(rel, builder, relTableAlias);
		addShellFilter(rel, relTableAlias, builder.getWhereClause());
		addJoinsAndFilters(rel, builder);

		CoRoot coRoot = getFilteredCoRoot(rel);
		final COSimple<?, ?> coSimple = ((SimpleImpl) coRoot).getDelegate();
		
		addFilters(builder.getWhereClause(), getFilteredTableAlias(), coRoot, coSimple.getLabelExistsFormat(),
				entityLabel);
		
        // The security filter is built for the hub object of the relationship target and the
        // converted hub-state set, and is applied to c.ROWID_OBJECT.
        SqlSecurityFilter sqlSecurityFilter = SqlSecurityFilterFactory.sqlSecurityFilter( stepContext, coRoot, convert(getBo(rel), hubStateIndicators) );
        Optional<String> securityFilter = sqlSecurityFilter.getFilter( coRoot, getFilteredTableAlias() + ".ROWID_OBJECT" );
        
        String sqlStatement = builder.getSqlStatement();
        if ( securityFilter.isPresent() ) {
            // The security condition is concatenated to the finished statement text with AND
            // rather than added through the WhereClause.
            sqlStatement += " AND " + securityFilter.get();
        }

		return sqlStatement;
	}
	
	protected Column getRootColumn() {
		return new SimpleColumn("p", "ROWID_OBJECT");
	}
	
	protected String getFilteredTableAlias() {
		return "c";
	}

	protected void addHsiAndPendingFilters(final CORelationship rel, final SelectStatementBuilder builder, final String relTableAlias) {
		// Only state-enabled hub objects get a hub-state filter. Returning here adds no AND, so
		// the clause stays well formed.
		if (!rel.findHubObject(mrmRepository).isStateEnabled()) {
			return;
		}

		WhereClause whereClause = builder.getWhereClause();
		whereClause.addLogicalOperator(LogicalOperator.AND);
		final SimpleColumn hsiColumn = new SimpleColumn(relTableAlias, "HUB_STATE_IND");

		final Map<CORelationship<?>, Set<String>> filterForPendingRels = getFilterForPendingRels();
		// Pending rows are narrowed to listed ids only when this relationship has a pending id set
		// and PENDING was requested. For {ACTIVE, PENDING} with ids {a, b} the result is (HSI IN
		// (active) OR (HSI = pending AND ROWID_OBJECT IN (a, b))).
		if (!getFilteredTableAlias().isEmpty() && filterForPendingRels.containsKey(rel)
				&& hubStateIndicators.contains(HubStateIndicator.PENDING)) {
			//
			// This branch is used to filter by (HSI IN (x,y,z) OR (HSI=PEN AND ROWID_OBJECT IN (a, b, c)))
			//
			final List<HubStateIndicator> withoutPending = new ArrayList<>(hubStateIndicators);
			withoutPending.remove(HubStateIndicator.PENDING);

			whereClause.addOpenBracket();

			// If PENDING was the only requested state, the IN list, OR and inner bracket are
			// skipped, leaving (HSI = pending AND ROWID_OBJECT IN (...)).
			if (!withoutPending.isEmpty()) {
				whereClause.addInComparison(hsiColumn, getInHSI(withoutPending));
				whereClause.addLogicalOperator(LogicalOperator.OR);
				whereClause.addOpenBracket();
			}

			whereClause.addNumericComparison(hsiColumn, 
			        ComparisonOperator.EQUALS, 
			        HubStateIndicator.PENDING.getValue());
			
			whereClause.addLogicalOperator(LogicalOperator.AND);

			// The ids come from a Set, so the IN list has no duplicates.
			final String[] rowIds = filterForPendingRels.get(rel)
			        .toArray( new String[filterForPendingRels.get(rel).size()] );
			whereClause.addInComparison(
					new SimpleColumn(relTableAlias, "ROWID_OBJECT"), 
					rowIds);
			if (!withoutPending.isEmpty()) {
				whereClause.addCloseBracket();
			}

			whereClause.addCloseBracket();
		} else {
			// All requested states are matched with one IN list.
			whereClause.addInComparison(hsiColumn, getInHSI());
		}

	}

	protected void addShellFilter(CORelationship rel, String relTableAlias, WhereClause whereClause) {
		// Shell types are keyed by relationship name. The filter is added only when that list is
		// non-empty and the relationship has a type field.
		final List<String> dynamicTypes = shell2types.get(rel.getName());
		final BEField relTypeField = rel.getRelTypeField(mrmRepository);
		
		if (dynamicTypes != null && !dynamicTypes.isEmpty() && relTypeField != null) {
			final String uidColumn = relTypeField.getMetadata(mrmRepository).getUidColumn();
			// right part of uid column (QName)
			final String columnName = QuanotroObjectType.getQuanotroObjectNameSegment(uidColumn, 1);
			whereClause.addLogicalOperator(LogicalOperator.AND);
			whereClause.addInComparison(new SimpleColumn(relTableAlias, columnName),
					dynamicTypes.toArray(new String[0]));
		}
	}
	/**
	 * Adds Joins from the relationship table to other tables Adds filter for FROM
	 * and TO tables. c is the name for table that is being filtered.
	 * 
	 * @param rel
	 * @param builder
	 */
	protected void addJoinsAndFilters(final CORelationship rel, final SelectStatementBuilder builder) {
		final ForeignKey toKey = getToForeignKey(rel);
		final ForeignKey fromKey = getFromForeignKey(rel);

		// The value of from decides which foreign-key column of rel must equal the root id. Any
		// other value adds no side condition. The FROM branch and the many-to-many path need a
		// non-null fromKey, which means a non-blank from constraint.
		if (from == "FROM") {
			builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
			builder.getWhereClause().addComparison(new Comparison(new SimpleColumn("rel", fromKey.getChildColumn()),
					ComparisonOperator.EQUALS, rootRowidObject));
		} else if (from == "TO") {
			builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
			builder.getWhereClause().addComparison(new Comparison(new SimpleColumn("rel", toKey.getChildColumn()),
					ComparisonOperator.EQUALS, rootRowidObject));
		}

		if (GetRelatedHelper.isM2M(rel)) {
			// Many-to-many: p is the from key's parent table, rel its child table, and c the to
			// key's parent table joined to rel. Label filters for the relationship are applied to
			// rel.
			builder.addToFromList(new Table(fromKey.getParentTable(), "p"));
			builder.addToFromList(new Table(fromKey.getChildTable(), "rel"));
			addJoin(builder.getWhereClause(), fromKey, "p", "rel");

			builder.addToFromList(new Table(toKey.getParentTable(), "c"));
			addJoin(builder.getWhereClause(), toKey, "c", "rel");

			final Simple simpleRel = (Simple) stepContext.getRepository().getCoElement(rel.getName());
			addFilters(builder.getWhereClause(), "rel", simpleRel, rel.getLabelExistsFormat(), relationshipLabel);
		} else {
			// Direct relationship: p is the to key's child table holding the reference, and c is
			// the parent table it points to.
			builder.addToFromList(new Table(toKey.getChildTable(), "p"));
			builder.addToFromList(new Table(toKey.getParentTable(), "c"));
			addJoin(builder.getWhereClause(), toKey, "c", "p");
		}
	}

	protected CoRoot getFilteredCoRoot(final CORelationship rel) {
		// Looks up the target object's element by name. buildFilterSql later casts the result to
		// SimpleImpl to read its label format.
		return (CoRoot) stepContext.getRepository().getCoElement(rel.getTo().getDataObject().getObject());
	}
	
	protected ForeignKey getToForeignKey(final CORelationship rel) {
		return new ForeignKey(rel.getTo().getConstraint());
	}
	
	protected ForeignKey getFromForeignKey(final CORelationship rel) {
		// Returns null when the relationship has no from side or its constraint is blank.
		String fromConstraint = (rel.getFrom() == null) ? null : rel.getFrom().getConstraint();
		return StringUtils.isNotBlank(fromConstraint) ? new ForeignKey(fromConstraint) : null;
	}

	@Override
	protected String buildOrderBy(final CORelationship rel) {
		if (!GetRelatedHelper.isM2M(rel)) {
			// Orders by the parent column of the to key.
			return new ForeignKey(rel.getTo().getConstraint()).getParentColumn();
		} else {
			return new ForeignKey(rel.getTo().getConstraint()).getParentColumn();
		}
	}
	
	@Override
	MrmBaseObject getBo(final CORelationship rel) {
		// The hub object of the relationship target decides which states the security filter uses.
		COSimple<?, ?> child = rel.getTo().getReferencedObject();
		return child.findHubObject(mrmRepository);
	}

	protected String getOppositeTableAlias() {
		// Alias of the root side, the same alias getRootColumn uses.
		return "p";
	}

}
