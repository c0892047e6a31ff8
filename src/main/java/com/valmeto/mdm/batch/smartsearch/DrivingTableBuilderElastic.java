/*
 * Builds the driving table for a smart-search batch over one base object: one row per
 * ROWID_OBJECT, with a BLOCK number and the insert action literal as SSS_IND. build turns the
 * object's searchable child nodes into FkeysHolder keys. It then fills one LSST transient table
 * with a child-to-parent rowid mapping for each key. Finally it creates an LSSO transient table
 * from a select that left-joins that mapping once per key, so rows sharing parents rank together.
 * Without keys, rows are ranked by their own rowid only.
 */
package com.valmeto.mdm.batch.smartsearch;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.LiteralColumn;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.valmeto.mdm.api.put.ActionType;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.util.SqlHelper;
import com.valmeto.mdm.util.TransientTableManager;
import com.valmeto.mdm.util.TransientTableType;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DrivingTableBuilderElastic extends DrivingTableBuilderBase {

	/**
	 * Foreign key path of one searchable child. toChild is the constraint from the child's parent
	 * node toward the child; a non-null fromParent, the constraint one level further up, marks the
	 * many-to-many case.
	 */
	public static class FkeysHolder {
		private final String boName;
		private final String beName;
		private final ForeignKey toChild;
		private final ForeignKey fromParent;

		public FkeysHolder(String boName, String beName, ForeignKey toChild) {
			this(boName, beName, toChild, null);
		}

		public FkeysHolder(String boName, String beName, ForeignKey toChild, ForeignKey fromParent) {
			this.boName = boName;
			this.beName = beName;
			this.toChild = toChild;
			this.fromParent = fromParent;
		}

		public boolean isMany2Many() {
			return fromParent != null;
		}

		public String getBoName() {
			return this.boName;
		}

		public String getBeName() {
			return this.beName;
		}

		public ForeignKey getToChild() {
			return this.toChild;
		}

		public ForeignKey getFromParent() {
			return this.fromParent;
		}
	}

	/**
	 * Joins the shared temp table once per key as t0, t1, ... in iteration order. Both loops walk
	 * keys in the same order, so the BLOCK ordering and the joins use matching aliases.
	 * PARENT_NAME in each join picks that key's rows out of the shared table.
	 */
	static String generateSql(DatabaseType databaseType, String boName, int blockSize, String tempTableName,
			Collection<FkeysHolder> keys) {
		if (StringUtils.isEmpty(tempTableName) || keys.isEmpty()) {
			return generateSql(databaseType, boName, blockSize);
		}
		String tempTableAliasPrefix = "t";
		StringBuilder select = new StringBuilder();
		StringBuilder partitionIds = new StringBuilder();
		int i =0;
		for (FkeysHolder key : keys) {
			String alias = tempTableAliasPrefix + i++;
			partitionIds.append(alias).append(".PARENT_ROWID_OBJECT").append(',');
		}
		// With two keys, the ranking order is t0.PARENT_ROWID_OBJECT, t1.PARENT_ROWID_OBJECT,
		// A.ROWID_OBJECT. BLOCK is the dense rank divided by blockSize and floored: with blockSize
		// 1000, ranks 1 to 999 are block 0 and rank 1000 starts block 1.
		partitionIds.append(BE_ALIAS).append('.').append(ROWID_OBJECT);
		String partitioning = String.format(PARTITIONING_TEMPLATE, partitionIds.toString(), blockSize);
		select.append("SELECT ").append(partitioning).append(BE_ALIAS).append('.')
		.append(ROWID_OBJECT).append(", ").append(SSS_COLUMN.getColumnRepresentation(databaseType))
				.append(" FROM ").append(boName).append(' ').append(BE_ALIAS);
		i = 0;
		for (FkeysHolder key : keys) {
			String alias = tempTableAliasPrefix + i++;
			select.append(" LEFT OUTER JOIN ").append(tempTableName).append(' ').append(alias).append(" ON (")
					.append(BE_ALIAS).append('.').append(ROWID_OBJECT).append(" = ").append(alias)
					.append(".CHILD_ROWID_OBJECT AND ").append(alias).append(".PARENT_NAME = '").append(buildParentRefName(key))
					.append("')");
		}

		// The left joins keep rows that have no parent mapping, so their parent ids are NULL in
		// the ranking.
		select.append(" WHERE ").append(BE_ALIAS).append(".HUB_STATE_IND in ( 1 , 0) ");
		return String.format(select.toString(), blockSize);
	}

	private static String generateSql(DatabaseType databaseType, String boName, int blockSize) {
		StringBuilder select = new StringBuilder();
		select.append("SELECT ").append(defaultPartition(blockSize)).append(BE_ALIAS).append('.')
				.append(ROWID_OBJECT).append(", ").append(SSS_COLUMN.getColumnRepresentation(databaseType)).append(" FROM ")
				.append(boName).append(' ').append(BE_ALIAS).append(' ');
		select.append(" WHERE ").append(BE_ALIAS).append(".HUB_STATE_IND in ( 1 , 0 ) ");
		return String.format(select.toString(), blockSize);
	}

	/**
	 * Builds the PARENT_NAME tag for a key's temp-table rows. A plain key with parent table P,
	 * child column P_ID and child table C gives "P.P_ID.C". A many-to-many key chains fromParent's
	 * parent table and child column, then toChild's child table, child column and parent table.
	 */
	static String buildParentRefName(FkeysHolder key) {
		return key.isMany2Many()
				? key.getFromParent().getParentTable() + '.' + key.getFromParent().getChildColumn() + '.'
						+ key.getToChild().getChildTable() + '.' + key.getToChild().getChildColumn() + '.'
						+ key.getToChild().getParentTable()
				: key.getToChild().getParentTable() + '.' + key.getToChild().getChildColumn() + '.'
						+ key.getToChild().getChildTable();
	}

	/**
	 * Yields one row per child rowid, with MAX choosing a single parent rowid. Plain keys read
	 * toChild's child table grouped by ROWID_OBJECT; many-to-many keys read fromParent's child
	 * table grouped by toChild's child column. Both skip rows whose HUB_STATE_IND is not 1 or 0.
	 */
	static String buildSelectForTempTable(FkeysHolder key) {
		StringBuilder select = new StringBuilder();
		if (key.isMany2Many()) {
			select.append("SELECT ").append(key.getToChild().getChildColumn()).append(" AS CHILD_ROWID_OBJECT, ")
					.append(" MAX(").append(key.getFromParent().getChildColumn()).append(") AS PARENT_ROWID_OBJECT, ")
					.append('\'').append(buildParentRefName(key)).append("' AS PARENT_NAME").append(" FROM ")
					.append(key.getFromParent().getChildTable()).append(" WHERE HUB_STATE_IND in ( 1 , 0)")
					.append(" GROUP BY ").append(key.getToChild().getChildColumn());
		} else {
			select.append("SELECT ").append(ROWID_OBJECT).append(" AS CHILD_ROWID_OBJECT, ").append(" MAX(")
					.append(key.getToChild().getChildColumn()).append(") AS PARENT_ROWID_OBJECT, ").append('\'')
					.append(buildParentRefName(key)).append("' AS PARENT_NAME").append(" FROM ")
					.append(key.getToChild().getChildTable()).append(" WHERE HUB_STATE_IND in ( 1 , 0)")
					.append(" GROUP BY ").append(ROWID_OBJECT);
		}
		return select.toString();
	}

	public static final String ROWID_OBJECT = "ROWID_OBJECT";

	private static final String defaultPartition(int blockSize) {
		return String.format(PARTITIONING_TEMPLATE, ROWID_OBJECT, blockSize);
	}
	/**
	 * Roots themselves are never matched; only their direct COSimple children are handed to
	 * SmartSearchHelper.findSimple.
	 */
	private static Collection<COSimple<?, ?>> findSimple(Iterable<? extends COSimple<?, ?>> simples, MrmTable mrmTable) {
		Collection<COSimple<?, ?>> found = new ArrayList<>();
		for (COSimple<?, ?> simple : simples) {
			found.addAll(findSimpleAsChild(simple, mrmTable));
		}
		return found;
	}
	private static Collection<COSimple<?, ?>> findSimpleAsChild(final COSimple<?, ?> simple, MrmTable mrmTable) {
		Collection<COSimple<?, ?>> found = new ArrayList<>();
		if (simple instanceof COComposite) {
			COComposite<?, ?> composite = (COComposite<?, ?>) simple;
			List<XmlObject<?, ?>> children = composite.getChildren();
			for (XmlObject<?, ?> child : children) {
				if (child instanceof COSimple<?, ?>) {
					found.addAll(SmartSearchHelper.findSimple((COSimple<?, ?>) child, mrmTable));
				}
			}
		}
		return found;
	}

	/**
	 * Empty keys return an empty list before boName is checked; otherwise an empty boName makes
	 * Validate throw IllegalArgumentException.
	 */
	static List<String> buildTempTableSql(String boName, Collection<FkeysHolder> keys) {
		if (keys.isEmpty()) {
			return Collections.emptyList();
		}
		Validate.notEmpty(boName);

		List<String> sqls = new ArrayList<>();
		for (FkeysHolder key : keys) {
			String sql = buildSelectForTempTable(key);
			if (sqls.isEmpty()) {
				sqls.add(sql);
			} else {
				sqls.add(sql);
			}
		}
		return sqls;
	}

	/**
	 * Appends a later key's rows to the temp table that the first select created.
	 */
	private static String wrapSelectToInsert(String tempTableName, String select) {
		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO ").append(tempTableName)
				.append("(CHILD_ROWID_OBJECT, PARENT_ROWID_OBJECT, PARENT_NAME) ").append(select);
		return insert.toString();
	}

	public static final String PARTITIONING_TEMPLATE = "FLOOR( DENSE_RANK() OVER (ORDER BY %s) / %d) AS BLOCK, ";
	public static final String BE_ALIAS = "A";

	/**
	 * Computed once at class load through the SmartSearchHelper singleton, and written as the
	 * SSS_IND literal on every driving row.
	 */
	public static final int ACTION = SmartSearchHelper.getInstance().convertActionToInt(ActionType.INSERT);

	public static final LiteralColumn SSS_COLUMN = new LiteralColumn(ACTION, "SSS_IND");

	private static final Logger LOGGER =LogManager.getLogger(DrivingTableBuilderElastic.class);

	/**
	 * Field initializers run after the superclass constructor, so this reads the inherited
	 * connection as that constructor left it.
	 */
	private final DatabaseType databaseType = DatabaseType.getDatabaseType(connection);

	private SmartSearchHelper helper = SmartSearchHelper.getInstance();

	public DrivingTableBuilderElastic(MrmRepository repos, Connection connection) {
		super(repos, connection);
	}

	/**
	 * Package access lets same-package code swap the helper that getSearchableChildren uses.
	 */
	SmartSearchHelper getHelper() {
		return helper;
	}

	void setHelper(SmartSearchHelper helper) {
		this.helper = helper;
	}

	/**
	 * Keys are built first and the temp table second, because the final select needs the temp
	 * table's name. With no keys that name stays empty and the rowid-only select is used.
	 * SQLExceptions are rethrown as DataAccessException.
	 */
	@Override
	public String build(String rowidJob, String boName, int blockSize) throws DataAccessException {

		MrmBaseObject bo = repos.findBaseObjectByName(boName);

		try {
			Collection<FkeysHolder> keys = buildRealtions(bo);
			String tempTable = buildTempTable(rowidJob, boName, keys);
			final String sql = StringUtils.isNotEmpty(tempTable)
					? generateSql(databaseType, boName, blockSize, tempTable, keys)
					: generateSql(databaseType, boName, blockSize);
			LOGGER.debug(sql);

			return TransientTableManager.create(connection, repos, rowidJob, boName, TransientTableType.LSSO, sql,
					false);
		} catch (SQLException e) {
			throw new DataAccessException(e, e.getLocalizedMessage());
		}
	}

	/**
	 * Each child's parent is cast to COComposite. When the parent's key toward the child has the
	 * child's own table as its parent table and the grandparent is a composite, the grandparent's
	 * key toward the parent becomes fromParent, which makes the key many-to-many.
	 */
	private Collection<FkeysHolder> buildRealtions(final MrmBaseObject bo) {
		Collection<COSimple<?, ?>> searchableChildren = getSearchableChildren(repos, bo);
		if (searchableChildren.isEmpty()) {
			return Collections.emptyList();
		}
		return FluentIterable.from(searchableChildren).transform(new Function<COSimple<?, ?>, FkeysHolder>() {
			@Override
			public FkeysHolder apply(COSimple<?, ?> child) {
				COComposite<?, ?> parent = (COComposite<?, ?>) child.getParent();
				ForeignKey toChild = new ForeignKey(parent.getConstraintForChild(child));
				ForeignKey fromParent = null;
				if (toChild.getParentTable().equals(child.getHubObject())
						&& parent.getParent() instanceof COComposite) {
					COComposite<?, ?> root = (COComposite<?, ?>) parent.getParent();
					fromParent = new ForeignKey(root.getConstraintForChild(parent));
				}
				return new FkeysHolder(bo.getName(), child.getName(), toChild, fromParent);
			}
		}).toSortedList(Collections.reverseOrder(new Comparator<FkeysHolder>() {
			@Override
			public int compare(FkeysHolder o1, FkeysHolder o2) {
				String parentRefNameo1 = buildParentRefName(o1);
				String parentRefNameo2 = buildParentRefName(o2);
				return Integer.compare(parentRefNameo1.length(), parentRefNameo2.length());
			}
		}));
	}

	/**
	 * rowidJob must be non-empty even when there are no keys. Returns the created table's name, or
	 * an empty string when keys is empty.
	 */
	private String buildTempTable(String rowidJob, String boName, Collection<FkeysHolder> keys) throws SQLException {
		Validate.notEmpty(rowidJob);
		String tempTableName = "";
		for (String sql : buildTempTableSql(boName, keys)) {
			if (StringUtils.isBlank(tempTableName)) {
				tempTableName = TransientTableManager.create(connection, repos, rowidJob, boName, TransientTableType.LSST,
						sql, false);
			} else {
				SqlHelper.executeDdl(connection, wrapSelectToInsert(tempTableName, sql));
			}
		}
		return tempTableName;
	}

	/**
	 * Keeps the nodes for which the helper, queried with the builder's repos field, reports
	 * searchable composites.
	 */
	public Collection<COSimple<?, ?>> getSearchableChildren(MrmRepository repository, MrmTable mrmTable) {
		Collection<COSimple<?, ?>> found = getCOSimplesForBo(repository, mrmTable);
		if (found.isEmpty()) {
			return Collections.emptyList();
		}
		return FluentIterable.from(found).filter(new Predicate<COSimple<?, ?>>() {
			@Override
			public boolean apply(COSimple<?, ?> input) {
				return !helper.getSearchableComposites(repos, input).isEmpty();
			}
		}).toList();
	}

	/**
	 * Returns an empty list when the repository has no CO configuration.
	 */
	public Collection<COSimple<?, ?>> getCOSimplesForBo(MrmRepository repository, MrmTable mrmTable) {
		if (repository.getCOConfig() == null) {
			return Collections.<COSimple<?, ?>> emptyList();
		}
		return findSimple(repository.getCOConfig().getCoRoots(), mrmTable);
	}
}
