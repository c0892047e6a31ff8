/*
 * Migrates repository configuration stored in the database to current formats, in a fixed order
 * within one call of migrateBesIfRequired. It first deletes the composite-service, REST-service
 * and custom-class config rows. It then upgrades the composite-object XML through the
 * version-ordered UPGRADES steps. Next it rewrites version-0 transformation XML using the CO and
 * view configs. Finally it renames GlobalConfigurations component instances to TaskManager, each
 * upgraded object being written back through one DataAccessManager.
 */
package com.torsanor.cmx.server.datalayer.migration;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposCoCsConfigDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposComponentInstanceDataObject;
import com.torsanor.cmx.server.datalayer.access.queries.QueryCriteriaFromSqlStatement;
import com.quanotro.common.xml.dom.DOMPrettyPrinter;
import com.quanotro.common.xml.dom.DOMUtil;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.ViewConfig;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Util to migrate repository database data.
 */
public class BesMigrationUtil {

	private static final Logger LOG = Logger.getLogger(BesMigrationUtil.class);

	/**
	 * Sorted ascending by versionToUpgrade, because upgrade() applies the steps in list order, and
	 * a later step may depend on the version produced by an earlier one.
	 */
	private static final List<UpgradeCOConfig> UPGRADES = Arrays.asList(new UpgradeCOConfigBase[]{
			new UpgradeCOConfigToV1(),
			new UpgradeCOConfigFor_10_4()
	}).stream()
			.sorted(Comparator.comparing(u -> u.versionToUpgrade(), Integer::compare))
			.collect(Collectors.toList());
	/**
	 * Taken from the last step after sorting, so it is the version produced by the step with the
	 * highest versionToUpgrade; shouldUpgradeCoConfig compares against it.
	 */
	public static int CO_LATEST_VERSION = UPGRADES.get(UPGRADES.size() - 1).upgradedVersion();

	private BesMigrationUtil() {
		// private to forbid creating instances
	}

	/**
	 * Runs through the steps in order, moving currentVersion to each applied step's
	 * upgradedVersion, so every later step is checked against the version already reached rather
	 * than the stored one.
	 */
	private static boolean upgrade(int currentVersion, Document document) throws XPathExpressionException {
		boolean upgraded = false;
		for (UpgradeCOConfig upgrade : UPGRADES) {
			if (upgrade.shouldUpgrade(currentVersion)) {
				upgrade.upgrade(document);
				currentVersion = upgrade.upgradedVersion();
				upgraded = true;
			}
		}
		// False means no step applied; the caller then neither rewrites nor commits the XML.
		return upgraded;
	}

	/**
	 * Migrates database data if required, e.g. if CO configuration (Composite Objects Definition) is old version.
	 *
	 * @param connectionData connection data
	 */
	public static void migrateBesIfRequired(ConnectionData connectionData) throws DataAccessException {
		DataAccessManager dataAccessManager = new DataAccessManager(connectionData);

		try (
				final Connection connection = connectionData.getDatabaseConnection();
				final Statement statement = connection.createStatement()
		) {
			// Runs on every call, whatever the stored versions; try-with-resources closes this
			// separate connection before the data manager loads anything.
			statement.executeUpdate(
					" DELETE FROM C_REPOS_CO_CS_CONFIG " +
							" WHERE CONFIG_TYPE IN ('COMPOSITE_SERVICES'," +
							" 'REST_SERVICES'," +
							" 'CUSTOM_JAVA_CLASSES')");
		} catch (SQLException e) {
			// An SQL failure aborts the whole migration before any config is upgraded.
			throw new DataAccessException(e, e.getMessage());
		}


		// A null result means no CO row, and the CO upgrade is skipped.
		ReposCoCsConfigDataObject coConfigDataObject =
				dataAccessManager.loadDataObject(
						DataObjectType.CO_CS_CONFIG,
						new QueryCriteriaFromSqlStatement("SELECT * FROM C_REPOS_CO_CS_CONFIG WHERE CONFIG_TYPE='COMPOSITE_OBJECTS'"
						)
				);
		// Declared outside the null check because the transformation upgrade below receives it,
		// unpopulated when no CO row exists.
		final COConfig coConfig = new COConfig();
		if (coConfigDataObject != null) {
			coConfig.setDataObject(coConfigDataObject);
			if (shouldUpgradeCoConfig(coConfig)) {
				LOG.info("Database '" + connectionData.getDatabaseName() + "' requires update for CO Configuration.");
				try {
					Document document = DOMUtil.createDocument(coConfigDataObject.getData());
					if (upgrade(coConfig.getVersion(), document)) {
						String s = DOMPrettyPrinter.writeToString(document, false, true);
						// The XML text is encoded as UTF-8, independent of the platform default charset.
						coConfigDataObject.setData(s.getBytes(StandardCharsets.UTF_8));
						dataAccessManager.commit(coConfigDataObject);
						LOG.info("CO Configuration for database '" + connectionData.getDatabaseName() + "' was updated.");
					}
				} catch (XPathExpressionException e) {
					LOG.error("Can't update CO Configuration for database '" + connectionData.getDatabaseName() + "': " + e.getMessage(), e);
				}
			}
		}


		ReposCoCsConfigDataObject transformationConfigDataObject =
				dataAccessManager.loadDataObject(
						DataObjectType.CO_CS_CONFIG,
						new QueryCriteriaFromSqlStatement("SELECT * FROM C_REPOS_CO_CS_CONFIG WHERE CONFIG_TYPE='TRANSFORMATIONS'"
						)
				);
		if (transformationConfigDataObject != null) {
			TransformationConfig trConfig = new TransformationConfig();
			trConfig.setDataObject(transformationConfigDataObject);
			// Only version 0 is upgraded; any other stored version leaves the row unchanged.
			if (trConfig.getVersion() == 0) {
				LOG.info("Database '" + connectionData.getDatabaseName() + "' requires update for Transformation Configuration.");

				ReposCoCsConfigDataObject viewConfigDataObject =
						dataAccessManager.loadDataObject(
								DataObjectType.CO_CS_CONFIG,
								new QueryCriteriaFromSqlStatement("SELECT * FROM C_REPOS_CO_CS_CONFIG WHERE CONFIG_TYPE='CO_VIEWS'"
								)
						);
				// Stays unpopulated when no CO_VIEWS row exists, but is still passed to the
				// upgrader.
				ViewConfig viewConfig = new ViewConfig();
				if (viewConfigDataObject != null) {
					viewConfig.setDataObject(viewConfigDataObject);
				}
				try {
					Document document = DOMUtil.createDocument(transformationConfigDataObject.getData());
					// The upgrader returns a document that replaces the parsed one, so the
					// returned document is what gets written.
					document = new UpgradeTransformationsConfigToV1(coConfig, viewConfig).upgrade(document);
					String s = DOMPrettyPrinter.writeToString(document, false, true);
					transformationConfigDataObject.setData(s.getBytes(StandardCharsets.UTF_8));
					dataAccessManager.commit(transformationConfigDataObject);
					LOG.info("TRANSFORMATIONS Configuration for database '" + connectionData.getDatabaseName() + "' was updated.");
				} catch (XPathExpressionException e) {
					LOG.error("Can't update TRANSFORMATIONS Configuration for database '" + connectionData.getDatabaseName() + "': " + e.getMessage(), e);
				}
			}
		}

		// Once renamed, these rows no longer match the query, so a repeated migration finds
		// nothing to change.
		List<ReposComponentInstanceDataObject> componentInstanceDataObjects =
				dataAccessManager.loadDataObjects(
						DataObjectType.COMPONENT_INSTANCE,
						new QueryCriteriaFromSqlStatement("SELECT * FROM C_REPOS_COMPONENT_INSTANCE WHERE TYPE_NAME='GlobalConfigurations'"
						)
				);
		if (componentInstanceDataObjects != null) {
			for (ReposComponentInstanceDataObject componentInstanceDataObject : componentInstanceDataObjects) {
				componentInstanceDataObject.setTypeName("TaskManager");
				// Each renamed instance is committed on its own rather than as one batch.
				dataAccessManager.commit(componentInstanceDataObject);
			}
		}

	}

	/**
	 * A strictly lower version needs upgrading; a config already at or above CO_LATEST_VERSION is
	 * left alone.
	 */
	static boolean shouldUpgradeCoConfig(COConfig coConfig) {
		return coConfig.getVersion() < CO_LATEST_VERSION;
	}

}
