/*
 * Finds the rowid paths that link a business entity's root record to its child records, and turns
 * those paths into a CoFilter tree. findPending and buildFullPath open a repository connection and
 * pick a SQL helper for the database type. They then hand off to a recursive traversal. For each
 * node, the traversal builds one SELECT that joins the node's table up the constraint chain to the
 * root, restricted to the root rowid, and then recurses into the node's Child relations.
 * findPending also passes the active and pending keys it finds to the security filter validator.
 * buildFilter merges the resulting paths into CoFilterNode trees that share common prefixes.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.torsanor.util.database.sql.SqlStatementBuilderHelper;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterDataCollector;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterSqlValidator;
import com.valmeto.mdm.cs.server.invoker.Child;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Filter;
import com.valmeto.mdm.cs.server.invoker.HubObject;
import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.SdoTypes;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.common.util.StringUtil;
import com.quanotro.sif.message.HubStateIndicator;

import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.HelperContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CoFilterHelper {

	private static final Logger LOG = Logger.getLogger(CoFilterHelper.class);


	/**
	 * search a direct child node by name
	 * @param object parent filter node
	 * @param name relationname or entity name
	 * @return CoFilterNode or null if not found
	 */
	public static CoFilterNode findChildNode(CoFilterNode object, String name) {
		// Returns the first child whose name matches; StringUtils.equals is null-safe, so a null
		// name matches a child whose name is also null.
		List<CoFilterNode> children = object.getObject();
		for (CoFilterNode child : children) {
			if (StringUtils.equals(child.getName(), name)) {
				return child;
			}
		}
		return null;
	}


	/**
	 * Collects only the paths reached through xrefs of the given interaction, then validates the
	 * collected keys against the security filters before returning them; a ReposException is
	 * rethrown unchecked.
	 */
	public List<BEPath> findPending(StepContext stepContext, final CoRoot coRoot, final String orsId, final BusinessEntityKey key, final String interactionId,
		Date effectiveDate) throws StepException {
		try {
			SdoTypes csBaseTypes = stepContext.getRepository().getCsBaseTypes();
			ReposDatabase reposDatabase = ReposDatabase.getDatabase(orsId, false);
			ConnectionData cd = reposDatabase.getConnection();
			// The truncated date is the one bound into the effective-date filter of every level's
			// query.
			final Date truncatedDate = VersioningUtil.truncateEffectiveDate(effectiveDate);
			SqlStatementBuilderHelper helper = SqlBuilderFactory.getSqlStatementBuilderHelper(cd.getDatabaseType());
			List<BEPath> bePaths = traverseNodeBasedOnPendingXref(helper, csBaseTypes, coRoot, cd, key, interactionId, truncatedDate);
			applySecurityFilters(stepContext, coRoot, bePaths);
			return bePaths;
		} catch (ReposException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keys whose hub state is neither ACTIVE nor PENDING are left out, so only those records are
	 * checked by the validator.
	 */
	private void applySecurityFilters(StepContext stepContext, CoRoot coRoot, List<BEPath> bePaths) {
		final SecurityFilterDataCollector collector = new SecurityFilterDataCollector();
		for (BEPath bePath : bePaths) {
			for (BEPath.KeyModelPair keyModelPair : bePath.getKeys()) {
				if (HubStateIndicator.ACTIVE.getValue() == keyModelPair.getHsi() || HubStateIndicator.PENDING.getValue() == keyModelPair.getHsi()) {
					collector.add(keyModelPair.getModel(), keyModelPair.getKey().getRowid());
				}
			}
		}
		final SecurityFilterSqlValidator securityFilterSqlValidator = new SecurityFilterSqlValidator(stepContext, coRoot, true);
		securityFilterSqlValidator.validate(collector);
	}

	/**
	 * like traverseNodeBasedOnXref but only follows pending xrefs of the given interaction
	 */
	private static List<BEPath> traverseNodeBasedOnPendingXref(SqlStatementBuilderHelper helper, SdoTypes csBaseTypes, Simple node, ConnectionData cd,
		BusinessEntityKey rootKey, String interactionId, Date effectiveDate) throws StepException {

		// Alias numbering starts at the node itself (A1) and grows by one per parent level; for
		// example, a grandchild gives A1 grandchild, A2 child, A3 root.
		int i = 1;
		List<BEPath> bePaths = new ArrayList<BEPath>();
		String selectColumns = column(alias(i), "ROWID_OBJECT") + ", " + column(alias(i), "HUB_STATE_IND");
		// The xref join keeps only rows of this interaction with hub state 0; its interaction id
		// is the first bind parameter.
		String fromTable = table(node.getHubObject(), alias(i)) + " JOIN " + table(node.getHubObject(), "_XREF", "x")
			+ " ON (" + column("x", "ROWID_OBJECT") + " = " + column(alias(i), "ROWID_OBJECT") + " AND "
			+ column("x", "INTERACTION_ID") + " = ? AND " + column("x", "HUB_STATE_IND") + " = 0 "
		;

		fromTable += createFieldFilters(helper, node, i);
		// This condition must match the one used when binding, because the filter adds the two
		// timestamp placeholders that are bound after the interaction id.
		if (effectiveDate != null && node.getHubObject().isVersionEnabled()) {
			fromTable += " AND " + com.quanotro.common.vers.VersioningUtil.getEffectiveDateSqlFilter("x");
		}
		fromTable += ") ";
		Simple parent = node;
		// Each step joins the next table up, until a node is reached that is not Constrained,
		// which is treated as the root.
		while (parent instanceof Constrained) {
			i++;
			selectColumns += ", " + column(alias(i), "ROWID_OBJECT") + ", " + column(alias(i), "HUB_STATE_IND");
			Constrained constrained = (Constrained) parent;
			parent = ((Constrained) parent).getParent();

			String childTableAlias;
			String parentTableAlias;
			// The join direction depends on which side holds the parent table: if the constraint's
			// parent table is the upper table, the child column is on the lower alias; otherwise
			// the columns are swapped.
			if (constrained.getParentTable().equals(parent.getHubObject().getUid())) {
				childTableAlias = alias(i - 1);
				parentTableAlias = alias(i);
			} else {
				childTableAlias = alias(i);
				parentTableAlias = alias(i - 1);
			}
			fromTable += " JOIN " + table(parent.getHubObject(), alias(i)) + " ON (" + column(childTableAlias, constrained.getChildColumn().getNameSegment(1))
				+ " = " + column(parentTableAlias, constrained.getParentColumn().getNameSegment(1));

			fromTable += createFieldFilters(helper, parent, i);
			fromTable += ")";
		}
		// pathLength equals the number of joined tables, so the last alias is the root and the
		// WHERE binds the root rowid to it.
		final int pathLength = i;
		String finalSelect = "SELECT " + selectColumns + " FROM " + fromTable;
		// Finalize
		finalSelect += " WHERE " + column(alias(pathLength), "ROWID_OBJECT") + " = ?";
		// Grouping by every selected column collapses the duplicate rows that several matching
		// xref rows would otherwise produce.
		finalSelect += " GROUP BY " + selectColumns;

		String finalSelectStr = finalSelect.toString();
		LOG.debug(finalSelectStr);

		try (Connection connection = cd.getDatabaseConnection();
			PreparedStatement ps = connection.prepareStatement(finalSelectStr)) {
			int parameterIndex = 1;

			// Bind order follows the placeholders' positions in the SQL: interaction id, optional
			// two timestamps, then root rowid; the field filters are inline literals and take no
			// parameters.
			ps.setString(parameterIndex, interactionId);
			if (effectiveDate != null && node.getHubObject().isVersionEnabled()) {
				Timestamp ts = new Timestamp(effectiveDate.getTime());
				ps.setTimestamp(++parameterIndex, ts);
				ps.setTimestamp(++parameterIndex, ts);
			}

			// The root rowid is padded before binding so that it compares equal to the stored
			// ROWID_OBJECT value.
			ps.setString(++parameterIndex, StringUtil.padRowid(rootKey.getKey().getRowid()));

			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					BEPath path = new BEPath();
					// The columns alternate rowid and hub state for each level, so j advances by
					// 2; for pathLength 2 it reads columns 1–2 and then 3–4.
					for (int j = 1; j <= pathLength * 2; j += 2) {
						String rowid = rs.getString(j);
						int hsi = rs.getInt(j + 1);
						Key key = createKey(rowid, csBaseTypes);
						path.insertId(key).setHSI(hsi);
					}
					bePaths.add(path);
				}
			}
		} catch (DataAccessException | SQLException e) {
			throw new StepException(e, "Error while executing " + finalSelectStr + " with interaction_id = " + interactionId +
				" and rowid = " + rootKey.getKey().getRowid());
		}
		// Recursion follows only Child constraints, so one query runs per visited node, and each
		// descendant's paths are appended after this node's.
		if (node instanceof Composite) {
			Composite composite = (Composite) node;
			for (Constrained constrained : composite.getChildren()) {
				if (constrained instanceof Child) {
					Simple child = constrained.getChild();
					constrained.getName();
					List<BEPath> childBePaths = traverseNodeBasedOnPendingXref(helper, csBaseTypes, child, cd, rootKey, interactionId, effectiveDate);
					bePaths.addAll(childBePaths);
				}
			}
		}
		// Every returned path, including descendants' longer ones, gets this node's model at its
		// depth index, so each recursion level fills in its own position.
		for (BEPath path : bePaths) {
			path.setModel(pathLength - 1, node);
		}
		return bePaths;
	}

	/**
	 * Produces "<table name> <alias>", for example "<table> A2".
	 */
	private static String table(HubObject hubObject, String alias) {
		return hubObject.getUid().getName() + " " + alias;
	}

	/**
	 * With suffix "_XREF" and alias "x" this names the node's cross-reference table.
	 */
	private static String table(HubObject hubObject, String suffix, String alias) {
		return hubObject.getUid().getName() + suffix + " " + alias;
	}

	private static String column(String table, String column) {
		return table + "." + column;
	}

	/**
	 * alias(3) yields "A3"; the traversal queries rely on these names matching between the select,
	 * join and where parts.
	 */
	private static String alias(int alias) {
		return "A" + alias;
	}

	/**
	 * The root node is taken from the first key of the first path, and every path is then merged
	 * under it, so all paths are expected to start at the same root.
	 */
	public static CoFilter buildFilter(StepContext stepContext, List<BEPath> bePaths, List<String> recordStates) {
		HelperContext helperContext = stepContext.getRepository().getHelperContext();
		DataFactory dataFactory = helperContext.getDataFactory();

		CoFilter coFilter = (CoFilter) dataFactory.create(CoFilter.class);
		// With no paths, the filter is returned without any object node.
		if (bePaths.isEmpty()) {
			return coFilter;
		}
		CoFilterNode rootNode = (CoFilterNode) dataFactory.create(CoFilterNode.class);
		BEPath.KeyModelPair pair = bePaths.get(0).getKeys().get(0);
		rootNode.setKey(pair.getKey());
		rootNode.setName(pair.getModel().getName());

		if (recordStates != null && !recordStates.isEmpty()) {
			rootNode.setRecordState(recordStates);
		}

		rootNode.setDepth(1);
		coFilter.setObject(rootNode);
		// The first path is merged as well; its first key matches the root just set, so only its
		// deeper keys add nodes.
		for (BEPath path : bePaths) {
			addPathToFilter(coFilter, path, dataFactory, recordStates);
		}
		return coFilter;

	}

	private static Key createKey(String id, SdoTypes csBaseTypes) {
		Key key = (Key) csBaseTypes.create("Key");
		key.setRowid(id);
		return key;
	}

	/**
	 * Walks the path's keys from the root and descends through existing nodes that match both
	 * rowid and model name; from the first key that does not match, it stops merging and builds
	 * the rest as a new branch.
	 */
	private static void addPathToFilter(CoFilter coFilter, BEPath path, DataFactory dataFactory, List<String> recordStates) {
		CoFilterNode coNodesParent = null;
		List<CoFilterNode> coNodes = Arrays.asList(coFilter.getObject());

		boolean attemptToMerge = true;
		for (BEPath.KeyModelPair pair : path.getKeys()) {
			boolean found = false;
			if (attemptToMerge) {
				for (CoFilterNode node : coNodes) {
					// Only the first matching sibling is followed, so equal keys under different
					// branches are not merged.
					if (node.getKey().getRowid().equals(pair.getKey().getRowid()) && node.getName().equals(pair.getModel().getName())) {
						coNodesParent = node;
						coNodes = coNodesParent.getObject();
						found = true;
						break;
					}
				}
			}
			if (!found) {
				attemptToMerge = false;
				CoFilterNode newNode = (CoFilterNode) dataFactory.create(CoFilterNode.class);
				newNode.setKey(pair.getKey());
				newNode.setName(pair.getModel().getName());
				newNode.setDepth(1);
				if (recordStates != null && !recordStates.isEmpty()) {
					newNode.setRecordState(recordStates);
				}
				// If not even the first key matches the tree's top node, there is no parent to
				// attach to.
				if (coNodesParent == null) {
					throw new IllegalStateException("Path doesn't start with the root?!");
				}
				coNodesParent.getObject().add(newNode);
				coNodesParent = newNode;
				coNodes = coNodesParent.getObject();
			}
		}
	}

	/**
	 * Builds inline AND conditions for each field that has filter values; for example, IN with
	 * values A and B gives " AND A1.<column> IN ('A', 'B')".
	 */
	private static String createFieldFilters(SqlStatementBuilderHelper helper, Simple node, int pathIndex) {
		String additionalFilters = "";
		for (Field field : node.getFields()) {
			// A filter with null or empty values adds nothing; any operator other than IN is
			// written as NOT IN.
			if (field.getFilter() != null && field.getFilter().getValues() != null && !field.getFilter().getValues().isEmpty()) {
				additionalFilters += " AND " + column(alias(pathIndex), field.getColumn().getNameSegment(1));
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
					// Each value is passed through the database-specific helper before being
					// placed between quotes.
					additionalFilters += "'" + helper.prepareStringForSql(value) + "'";
				}
				additionalFilters += ")";
			}
		}
		return additionalFilters;
	}

	/**
	 * Uses the filter node's own pager when present, otherwise a new Pager object; either way the
	 * wrapper gets the default page size.
	 */
	public static PagerWrapper getPager(StepContext stepContext, CoFilterNode childFilterNode, int defaultPageSize) {
		Pager pager;
		if (childFilterNode != null && childFilterNode.getPager() != null) {
			pager = childFilterNode.getPager();
		} else {
			pager = (Pager) stepContext.getRepository().getCsBaseTypes().createObject("Pager");
		}
		return new PagerWrapper(pager, defaultPageSize);
	}

	public static CoFilterNode createEmptyFilter(Repository repository, String name) {
		CoFilterNode filterNode = (CoFilterNode) repository.getCsBaseTypes().create("CoFilterNode");
		filterNode.setName(name);
		return filterNode;
	}

	public static CoFilterNode getChildFilterNode(CoFilterNode parentFilterNode, String childName) {
		Map<String, List<CoFilterNode>> nodes = StepHelper.toMap(parentFilterNode);
		List<CoFilterNode> xrefNodes = nodes.get(childName);
		// When no node is found under childName, the parent filter node itself is returned, so
		// callers carry on with the parent's settings.
		return xrefNodes != null && !xrefNodes.isEmpty() ? xrefNodes.get(0) : parentFilterNode;
	}

	/**
	 * Unlike findPending, this follows every xref without an interaction, hub-state or
	 * effective-date filter, and no security check is applied.
	 */
	public static List<BEPath> buildFullPath(StepContext stepContext, Simple coRoot, BusinessEntityKey key) throws StepException {
		try {
			SdoTypes csBaseTypes = stepContext.getRepository().getCsBaseTypes();
			ReposDatabase reposDatabase = ReposDatabase.getDatabase(stepContext.getOrsId(), false);
			ConnectionData cd = reposDatabase.getConnection();
			SqlStatementBuilderHelper helper = SqlBuilderFactory.getSqlStatementBuilderHelper(cd.getDatabaseType());
			return traverseNodeBasedOnXref(helper, csBaseTypes, coRoot, cd, key);
		} catch (ReposException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Collects the rowid paths from the node up to the root record, joining each level on its xref table.
	 */
	private static List<BEPath> traverseNodeBasedOnXref(SqlStatementBuilderHelper helper, SdoTypes csBaseTypes, Simple node, ConnectionData cd,
		BusinessEntityKey rootKey) throws StepException {

		// Same join-building scheme as the pending traversal, but it selects only rowids, one
		// column per level.
		int i = 1;
		List<BEPath> bePaths = new ArrayList<>();
		String selectColumns = column(alias(i), "ROWID_OBJECT");
		// Joining the xref table on ROWID_OBJECT alone keeps base records that have at least one
		// xref row.
		String fromTable = table(node.getHubObject(), alias(i)) + " JOIN " + table(node.getHubObject(), "_XREF", "x")
			+ " ON (" + column("x", "ROWID_OBJECT") + " = " + column(alias(i), "ROWID_OBJECT");

		// add field filters for the node itself
		fromTable += createFieldFilters(helper, node, i);
		fromTable += ") ";

		Simple parent = node;
		while (parent instanceof Constrained) {
			i++;
			selectColumns += ", " + column(alias(i), "ROWID_OBJECT");
			Constrained constrained = (Constrained) parent;
			parent = ((Constrained) parent).getParent();

			String childTableAlias;
			String parentTableAlias;
			// Same direction rule as in the pending traversal: the side holding the constraint's
			// parent table gets the parent column.
			if (constrained.getParentTable().equals(parent.getHubObject().getUid())) {
				childTableAlias = alias(i - 1);
				parentTableAlias = alias(i);
			} else {
				childTableAlias = alias(i);
				parentTableAlias = alias(i - 1);
			}
			fromTable += " JOIN " + table(parent.getHubObject(), alias(i)) + " ON (" + column(childTableAlias, constrained.getChildColumn().getNameSegment(1))
				+ " = " + column(parentTableAlias, constrained.getParentColumn().getNameSegment(1));

			fromTable += createFieldFilters(helper, parent, i);
			fromTable += ")";
		}

		final int pathLength = i;
		String finalSelect = "SELECT " + selectColumns + " FROM " + fromTable;
		// Finalize
		finalSelect += " WHERE " + column(alias(pathLength), "ROWID_OBJECT") + " = ?";
		// Without grouping, a record with several xrefs would produce a repeated path.
		finalSelect += " GROUP BY " + selectColumns;

		String finalSelectStr = finalSelect.toString();
		LOG.debug(finalSelectStr);

		try (Connection connection = cd.getDatabaseConnection();
			PreparedStatement ps = connection.prepareStatement(finalSelectStr)) {
			int parameterIndex = 1;

			// The padded root rowid is the only bind parameter here.
			ps.setString(parameterIndex, StringUtil.padRowid(rootKey.getKey().getRowid()));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					BEPath path = new BEPath();
					// Column j holds the rowid of level j, from the node (A1) up to the root (A
					// pathLength).
					for (int j = 1; j <= pathLength; j++) {
						String rowid = rs.getString(j);
						Key key = createKey(rowid, csBaseTypes);
						path.insertId(key);
					}
					bePaths.add(path);
				}
			}
		} catch (DataAccessException | SQLException e) {
			throw new StepException(e, "Error while executing " + finalSelectStr + " and rowid = " + rootKey.getKey().getRowid());
		}
		if (node instanceof Composite) {
			Composite composite = (Composite) node;
			for (Constrained constrained : composite.getChildren()) {
				if (constrained instanceof Child) {
					Simple child = constrained.getChild();
					constrained.getName();
					List<BEPath> childBePaths = traverseNodeBasedOnXref(helper, csBaseTypes, child, cd, rootKey);
					bePaths.addAll(childBePaths);
				}
			}
		}
		// Tags this node's model at its depth index; the child paths collected above are longer,
		// so their own models have already been set at deeper indexes.
		for (BEPath path : bePaths) {
			path.setModel(pathLength - 1, node);
		}
		return bePaths;
	}

}
