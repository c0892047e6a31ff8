/*
 * Builds SQL selects that walk a chain of COSimple nodes from a root hub table downward. The i-th
 * table gets the alias s{i}, each neighbouring pair is joined through the foreign key declared on
 * either side, and HUB_STATE_IND can be limited to the indexed states. joinRootWithChild adds such
 * a chain to a caller's builder. getChildrenSelectStatementBuilder creates its own builder bound
 * to one root rowid, selects the last node's fields, and can replace a join with a bound lookup
 * value. Both use addJoin and a state array filled once at class load.
 */
package com.valmeto.mdm.batch.smartsearch;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.util.database.sql.Comparison;
import com.torsanor.util.database.sql.ComparisonOperator;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.Table;
import com.torsanor.util.database.sql.WhereClause;
import com.valmeto.mdm.cs.util.CoCsSqlBuilderHelper;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.sss.ReIndexValue;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.COConstrained;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class BoToBeSqlBuilder {
	/**
	 * Values of the hub states that SmartSearchHelper marks for indexing, filled in that set's
	 * iteration order by the static block; callers only ever get copies.
	 */
	private final static int[] HUB_STATES_TO_INDEX_ARRAY = new int[SmartSearchHelper.HUB_STATES_TO_INDEX_IN_SMART_SEARCH
			.size()];
	public static final String ROWID_OBJECT = "ROWID_OBJECT";
	public static final String HUB_STATE_IND = "HUB_STATE_IND";
	public static final String PREFIX = "s";
	static {
		int i = 0;
		for (HubStateIndicator state : SmartSearchHelper.HUB_STATES_TO_INDEX_IN_SMART_SEARCH) {
			HUB_STATES_TO_INDEX_ARRAY[i++] = state.getValue();
		}
	}

	public List<COSimple<?, ?>> getCOSimplesFromCOPath(MrmRepository repository, String path) {
		return CoCsSqlBuilderHelper.getCOSimplesFromCOPath(repository, path, false);
	}

	public List<COSimple<?, ?>> getCOSimplesFromCOPath(MrmRepository repository, String path, boolean useRefBranch) {
		return CoCsSqlBuilderHelper.getCOSimplesFromCOPath(repository, path, useRefBranch);
	}

	/**
	 * Takes the node one level below pathFromRoot on path: pathFromRoot "A.B" and path "A.B.C.D"
	 * give "A.B.C". A COSimple is read as COConstrained and any other node is cast to COReference,
	 * so the node at that path must be one of these.
	 */
	public String getConstraint(MrmRepository repository, String pathFromRoot, String path) {
		String[] parents = StringUtils.split(pathFromRoot, '.');
		String[] cos = StringUtils.split(path, '.');
		String currentPath = StringUtils.join(cos, '.', 0, parents.length + 1);
		XmlObject<?, ?> node = COUtil.getNode(repository.getCOConfig(), currentPath);
		if (node instanceof COSimple) {
			return ((COConstrained) node).getConstraint();
		}
		return ((COReference<?, ?>) node).getConstraint();
	}

	/**
	 * Adds each node's table as s0, s1, ... with its filters and selects its ROWID_OBJECT as a0,
	 * a1, .... Every node but the last must be a COComposite. Unless ignoreState is set,
	 * stateManagement needs an entry for each hub object, because its Boolean is unboxed.
	 */
	protected void joinRootWithChild(List<COSimple<?, ?>> simples, Map<String, Boolean> stateManagement,
			boolean ignoreState, SelectStatementBuilder builder) {

		for (int i = 0; i < simples.size(); i++) {
			String parentAlias = PREFIX + i;
			String childAlias = PREFIX + (i + 1);
			COSimple<?, ?> currentRoot = simples.get(i);
			builder.addToFromList(new Table(currentRoot.getHubObject(), parentAlias));
			CoCsSqlBuilderHelper.addFilters(builder.getWhereClause(), currentRoot, parentAlias);
			builder.addToSelectList(new SimpleColumn(parentAlias, ROWID_OBJECT, "a" + i));
			if (!ignoreState && stateManagement.get(currentRoot.getHubObject())) {
				if (builder.getWhereClause().hasConditions()) {
					builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
				}
				builder.getWhereClause().addInComparison(new SimpleColumn(parentAlias, HUB_STATE_IND),
						getArrayOfBoStates());
			}
			if (i < simples.size() - 1) {
				COSimple<?, ?> child = simples.get(i + 1);
				// When the parent declares no constraint for the child, the child's constraint
				// toward the parent is used.
				String constraint = ((COComposite<?, ?>) currentRoot).getConstraintForChild(child);
				if (constraint == null) {
					constraint = ((COComposite<?, ?>) child).getConstraintForChild(currentRoot);
				}
				ForeignKey foreignKey = new ForeignKey(constraint);
				// If the key's child table is the next node's table, the current alias supplies
				// the key's parent column; otherwise the two aliases swap roles.
				if (foreignKey.getChildTable().equals(child.getHubObject())) {
					addJoin(builder.getWhereClause(), foreignKey, parentAlias, childAlias);
					
				} else {
					addJoin(builder.getWhereClause(), foreignKey, childAlias, parentAlias);
				}
			}
		}
	}

	/**
	 * Returns a copy, so callers cannot change the shared static array.
	 */
	private int[] getArrayOfBoStates() {
		return HUB_STATES_TO_INDEX_ARRAY.clone();
	}

	private void addJoin(WhereClause where, ForeignKey foreignKey, String parentAlias, String childAlias) {
		SimpleColumn parentColumn = new SimpleColumn(parentAlias, foreignKey.getParentColumn());
		SimpleColumn childColumn = new SimpleColumn(childAlias, foreignKey.getChildColumn());
		if (where.hasConditions()) {
			where.addLogicalOperator(LogicalOperator.AND);
		}
		where.addComparison(new Comparison(parentColumn, ComparisonOperator.EQUALS, childColumn));
	}

	/**
	 * The first bound parameter is always s0.ROWID_OBJECT, and each node whose child matches
	 * lookupValue's table adds one more. The last node's fields are selected as v0, v1, ...
	 * followed by LAST_UPDATE_DATE. Three fields give v0 to v2 and LAST_UPDATE_DATE as v3, while
	 * no fields add nothing.
	 */
	public SelectStatementBuilder getChildrenSelectStatementBuilder(ConnectionData connectionData,
			List<COSimple<?, ?>> simples, ReIndexValue lookupValue, boolean ignoreState,
			Map<String, Boolean> stateManagement) {
		SelectStatementBuilder builder = connectionData.createSelectStatementBuilder();

		SimpleColumn rootRowidColumn = new SimpleColumn("s0", ROWID_OBJECT);
		builder.getWhereClause().addBoundComparison(rootRowidColumn, ComparisonOperator.EQUALS);

		COSimple<?, ?> lastSimple = simples.get(simples.size() - 1);
		COSimple<?, ?> rootSimple = simples.get(0);
		String lastAlias = "s" + (simples.size() - 1);
		List<COField> coFields = lastSimple.getCoFields();
		int f = 0;
		for (f = 0; f < coFields.size(); f++) {
			COField coField = coFields.get(f);
			builder.addToSelectList(new SimpleColumn(lastAlias, coField.getColumnName(), "v" + f));
		}
		if (f != 0) {
			builder.addToSelectList(new SimpleColumn(lastAlias, "LAST_UPDATE_DATE", "v" + f));
		}
		for (int i = 0; i < simples.size(); i++) {
			String parentAlias = PREFIX + i;
			String childAlias = PREFIX + (i + 1);
			COSimple<?, ?> currentRoot = simples.get(i);
			builder.addToFromList(new Table(currentRoot.getHubObject(), parentAlias));
			CoCsSqlBuilderHelper.addFilters(builder.getWhereClause(), currentRoot, parentAlias);
			if (!ignoreState && stateManagement.get(currentRoot.getHubObject())) {
				builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
				builder.getWhereClause().addInComparison(new SimpleColumn(parentAlias, HUB_STATE_IND),
						getArrayOfBoStates());
			}
			builder.addToSelectList(new SimpleColumn(parentAlias, ROWID_OBJECT, "a" + i));
			if (i < simples.size() - 1) {
				COSimple<?, ?> child = simples.get(i + 1);
				String constraint = ((COComposite<?, ?>) currentRoot).getConstraintForChild(child);
				if (constraint == null) {
					constraint = ((COComposite<?, ?>) child).getConstraintForChild(currentRoot);
				}
				ForeignKey foreignKey = new ForeignKey(constraint);
				if (foreignKey.getChildTable().equals(child.getHubObject())) {
					// A child on the lookup table is not joined; the current node's foreign key
					// parent column is compared with a bound value instead.
					if (lookupValue != null && lookupValue.getLookupTableName().equals(child.getHubObject())) {
						builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
						builder.getWhereClause().addBoundComparison(new SimpleColumn(parentAlias,foreignKey.getParentColumn()),	ComparisonOperator.EQUALS);
					} else {
						addJoin(builder.getWhereClause(), foreignKey, parentAlias, childAlias);
					}
				} else {
					if (lookupValue == null) {
						addJoin(builder.getWhereClause(), foreignKey, childAlias, parentAlias);
					} else {
						// This is a reference comparison. With a lookup value present, the
						// root-to-first-child join is left out even when the lookup table is
						// another node.
						if(rootSimple != currentRoot){
							addJoin(builder.getWhereClause(), foreignKey, childAlias, parentAlias);	
						}
						if (lookupValue.getLookupTableName().equals(child.getHubObject())) {
							builder.getWhereClause().addLogicalOperator(LogicalOperator.AND);
							builder.getWhereClause().addBoundComparison(new SimpleColumn(childAlias,foreignKey.getParentColumn()),	ComparisonOperator.EQUALS);
						}
					}
				}
			}
		}

		return builder;
	}

}
