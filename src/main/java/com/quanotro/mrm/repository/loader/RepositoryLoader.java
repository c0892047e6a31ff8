/*
 * Builds an MrmRepository in memory from the ORS's repository tables, reading most kinds of row
 * through RepositoryDataRetriever and a few tables with direct SQL through Deala, each such read
 * on a connection of its own that try-with-resources closes. load makes the parent objects first,
 * keeps local maps from trimmed rowid to object, then hangs each child row on its parent and drops
 * rows whose parent is not found. The order of the steps in load matters: tables come before
 * columns, roles before their privileges, filters and users, and the roles and CO config before
 * the security filters are marked. No state outlives a call, since every lookup map is local.
 */
package com.quanotro.mrm.repository.loader;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposCoCsConfigDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposColumnDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposComponentInstanceDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposPackageDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmComponentInstance;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmPackage;
import com.quanotro.mrm.repository.beans.schema.CustomCosXsd;
import com.quanotro.mrm.repository.beans.schema.ExtensionsConfig;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.XmlConfig;
import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyColumnDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmEntityObjectDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmEntityTypeDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmHierarchyDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmPackageColumnDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmPackageDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelObjectDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelObjectFksDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelationshipDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelationshipTypeDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmSandboxDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchColumnDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchColumnSourceDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchPathComponentDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchRuleComponentDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchRuleDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchSetDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposQueryDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposQueryGroupDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamResourceDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRoleDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRolePrivsDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRoleFilterDataObject;
import com.quanotro.mrm.repository.beans.schema.HmEntityObject;
import com.quanotro.mrm.repository.beans.schema.HmColumnPackage;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.HmHierarchy;
import com.quanotro.mrm.repository.beans.schema.HmPackage;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipObject;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipType;
import com.quanotro.mrm.repository.beans.schema.HmSandbox;
import com.quanotro.mrm.repository.beans.schema.MrmDependentObject;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchColumnSourceColumn;
import com.quanotro.mrm.repository.beans.schema.MrmMatchPathComponent;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRule;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleComponent;
import com.quanotro.mrm.repository.beans.schema.MrmMatchRuleSet;
import com.quanotro.mrm.repository.beans.schema.MrmQuery;
import com.quanotro.mrm.repository.beans.schema.MrmQueryGroup;
import com.quanotro.mrm.repository.beans.schema.MrmSamResource;
import com.quanotro.mrm.repository.beans.schema.MrmSamRole;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.MrmSystem;
import com.torsanor.cmx.server.datalayer.access.ReposSystemDataObject;
import com.quanotro.mrm.repository.util.RepositoryDataRetriever;
import com.quanotro.common.xml.dom.DOMUtil;
import com.quanotro.common.vers.TimelineGranularity;
import com.valmeto.mdm.dba.deala.Deala;

import com.torsanor.cmx.server.datalayer.access.ReposValidationRuleDataObject;
import com.quanotro.mrm.repository.beans.schema.MrmValidationRule;
import com.quanotro.mrm.repository.beans.schema.MrmValidationRuleColumn;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.sif.message.TrustSetting;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the metadata repository of an ORS from its C_REPOS tables.
 */
public class RepositoryLoader {

    /** The component under which the server cache holds the repository of an ORS. */
    public static final String CACHE_COMPONENT_NAME = "MrmRepository";

    /** The config type of the C_REPOS_CO_CS_CONFIG row that holds the custom composite-service schema. */
    private static final String CUSTOM_COS_XSD = "CUSTOM_COS_XSD";

    /** The key under which the server cache holds the repository of an ORS. */
    public static final String CACHE_COMPONENT_KEY = "Repository";

    /**
     * Loads the repository of the ORS from its C_REPOS tables: the tables with their columns, the
     * foreign keys, packages, component instances, and the CO, view and transformation configs.
     */
    public static MrmRepository load(ConnectionData connectionData) throws DataAccessException {
        // The retriever reads the rows of each repository table by DataObjectType; the database
        // type and last change date are copied onto the new repository before any rows are read.
        RepositoryDataRetriever retriever = new RepositoryDataRetriever(connectionData);
        MrmRepository repository = new MrmRepository();
        repository.setDatabaseType(retriever.getDatabaseType());
        repository.setLastChangeDate(retriever.getLastChangeDate());

        // Keys are trimmed, and every lookup in this map trims its rowid too, so trailing padding
        // on either side does not stop a match.
        Map<String, MrmTable> tablesByRowid = new HashMap<>();
        for (ReposTableDataObject table : retriever.loadDataObjects(DataObjectType.TABLE)) {
            // The type indicator picks the class: the BASE_OBJECT id gives an MrmBaseObject, the
            // DEPENDENT_OBJECT id an MrmDependentObject, and any other value, null included
            // (Integer.equals(null) is false), a plain MrmTable.
            MrmTable mrmTable = Integer.valueOf(TableType.BASE_OBJECT.getId()).equals(table.getTypeIndicator())
                    ? new MrmBaseObject(table)
                    : Integer.valueOf(TableType.DEPENDENT_OBJECT.getId()).equals(table.getTypeIndicator())
                            ? new MrmDependentObject(table) : new MrmTable(table);
            repository.getTables().add(mrmTable);
            // A duplicate primary key keeps both tables in the repository's list, but the map
            // holds only the later one, so only that one is found by rowid below.
            tablesByRowid.put(table.getPrimaryKey().trim(), mrmTable);
        }
        // Runs as a second pass so that a parent read after its child is still in the map when the
        // child is linked.
        for (MrmTable table : tablesByRowid.values()) {
            // A table with no parent id gets null here and is linked to nothing.
            MrmTable baseObject = table.getParentId() == null ? null : tablesByRowid.get(table.getParentId().trim());
            // Only base objects collect child tables; a parent that is a dependent object or plain
            // table is ignored, and a table naming itself as parent is not added to its own
            // children.
            if (baseObject instanceof MrmBaseObject && baseObject != table) {
                ((MrmBaseObject) baseObject).getChildTables().add(table);
            }
        }
        // Columns need the table map, so they come after the tables; the table rowid is trimmed,
        // so it must not be null, and a column whose table is unknown is skipped.
        for (ReposColumnDataObject column : retriever.loadDataObjects(DataObjectType.COLUMN)) {
            MrmTable table = tablesByRowid.get(column.getTableRowId().trim());
            if (table != null) {
                table.getColumns().add(new MrmColumn(column, table));
            }
        }
        // Foreign keys are added without their columns here; loadKeyColumns attaches those later.
        for (ReposForeignKeyDataObject foreignKey : retriever.loadDataObjects(DataObjectType.FOREIGN_KEY)) {
            repository.getForeignKeys().add(new MrmForeignKey(foreignKey));
        }
        for (ReposPackageDataObject pack : retriever.loadDataObjects(DataObjectType.PACKAGE)) {
            repository.getPackages().add(new MrmPackage(pack));
        }
        // Component instances go through addComponentInstance rather than a bare list add.
        for (ReposComponentInstanceDataObject instance : retriever.loadDataObjects(DataObjectType.COMPONENT_INSTANCE)) {
            repository.addComponentInstance(new MrmComponentInstance(instance));
        }
        // The five configs that always exist on a new repository; each CO_CS_CONFIG row is offered
        // to all of them below.
        List<XmlConfig<?>> configs = Arrays.asList(repository.getCOConfig(), repository.getViewConfig(),
                repository.getTransformationConfig(), repository.getSearchableCOConfig(), repository.getDbBundleConfig());
        for (ReposCoCsConfigDataObject row : retriever.loadDataObjects(DataObjectType.CO_CS_CONFIG)) {
            for (XmlConfig<?> config : configs) {
                // A row is given to every config with the same type, and a later row of that type
                // replaces an earlier one; each config's type must be non-null for this equals
                // call.
                if (config.getConfigType().equals(row.getConfigType())) {
                    config.setDataObject(row);
                }
            }
            // The extensions configuration is optional: the repository has one only when the ORS does.
            if ("EXTENSIONS".equals(row.getConfigType())) {
                // A new ExtensionsConfig is made per matching row, so when several rows have this
                // type the last one read is the one kept.
                ExtensionsConfig extensionsConfig = new ExtensionsConfig();
                extensionsConfig.setDataObject(row);
                repository.setExtensionsConfig(extensionsConfig);
            }
            // So is the custom schema of the composite services, whose target namespace its types are in.
            if (CUSTOM_COS_XSD.equals(row.getConfigType())) {
                // The stored bytes are decoded as UTF-8, then parsed as a DOM document to read the
                // root element's targetNamespace attribute; the raw text is kept alongside it.
                String xsd = new String(row.getData(), StandardCharsets.UTF_8);
                repository.setCustomCosXsd(new CustomCosXsd(
                        DOMUtil.createDocument(xsd, false, true).getDocumentElement().getAttribute("targetNamespace"), xsd));
            }
        }
        // Reads the config rows a second time, solely to give the task config its row; as above,
        // the last matching row wins.
        for (ReposCoCsConfigDataObject row : retriever.loadDataObjects(DataObjectType.CO_CS_CONFIG)) {
            if (TaskConfig.CONFIG_TYPE.equals(row.getConfigType())) {
                repository.getTaskConfig().setDataObject(row);
            }
        }
        // Needs the foreign keys loaded above, since it looks them up by id.
        loadKeyColumns(retriever, repository);
        // Must come before loadRoleUsers and markSecurityFilters, which both look up roles and
        // their filters.
        loadSecurity(retriever, repository);
        loadRoleUsers(connectionData, repository);
        // Needs both the role filters from loadSecurity and the CO config loaded above.
        markSecurityFilters(repository);
        loadQueries(retriever, repository);
        loadHm(retriever, repository);
        // Reads relationship objects separately from loadHm; neither depends on the other's
        // results.
        loadHmRelationshipObjects(retriever, repository);
        loadMatchRules(retriever, repository);
        // Read with a direct query rather than through the retriever.
        repository.getReposSettings().setTimelineGranularity(readTimelineGranularity(connectionData));
        // Each system row is wrapped in an MrmSystem and listed in read order.
        for (ReposSystemDataObject row : retriever.loadDataObjects(DataObjectType.SYSTEM)) {
            MrmSystem system = new MrmSystem();
            system.setSystem(row);
            repository.getSystems().add(system);
        }
        // Comes after the columns are loaded so that each trust entry can carry its column's name.
        loadSystemColumnTrust(connectionData, repository);
        loadValidationRules(connectionData, repository);
        return repository;
    }

    /**
     * @return the granularity C_REPOS_DB_RELEASE names, a day when it names none
     */
    private static TimelineGranularity readTimelineGranularity(ConnectionData connectionData) throws DataAccessException {
        // Opens its own connection, closed by try-with-resources whatever the outcome.
        try (Connection connection = connectionData.getDatabaseConnection()) {
            List<Map<String, Object>> rows = new Deala(connection).queryRows(
                    "SELECT TIMELINE_GRANULARITY FROM C_REPOS_DB_RELEASE WHERE TIMELINE_GRANULARITY IS NOT NULL");
            // Only the first non-null row counts; its value is trimmed and must then match an enum
            // constant name exactly, so "DAY " becomes DAY, while an unknown name makes valueOf
            // throw IllegalArgumentException.
            return rows.isEmpty() ? TimelineGranularity.DAY
                    : TimelineGranularity.valueOf(rows.get(0).get("TIMELINE_GRANULARITY").toString().trim());
        } catch (SQLException e) {
            // SQL failures are rethrown as DataAccessException naming the database id, the only
            // checked exception load declares.
            throw new DataAccessException(e, "Error reading the timeline granularity of " + connectionData.getDatabaseId());
        }
    }

    private static void loadKeyColumns(RepositoryDataRetriever retriever, MrmRepository repository)
            throws DataAccessException {
        // Each key column row is attached to the foreign key with its rowid; rows whose key is not
        // in the repository are skipped.
        for (ReposForeignKeyColumnDataObject column : retriever.loadDataObjects(DataObjectType.FOREIGN_KEY_COLUMN)) {
            MrmForeignKey foreignKey = repository.findForeignKeyById(column.getForeignKeyRowId());
            if (foreignKey != null) {
                foreignKey.getColumns().add(column);
            }
        }
    }

    /**
     * The secure resources, and the roles each with its privilege rows.
     */
    private static void loadSecurity(RepositoryDataRetriever retriever, MrmRepository repository)
            throws DataAccessException {
        // Resources and roles are created first, so the privilege and filter rows that follow can
        // find their role.
        for (ReposSamResourceDataObject row : retriever.loadDataObjects(DataObjectType.SAM_RESOURCE)) {
            MrmSamResource resource = new MrmSamResource();
            resource.setDataObject(row);
            repository.getSamResources().add(resource);
        }
        for (ReposSamRoleDataObject row : retriever.loadDataObjects(DataObjectType.SAM_ROLE)) {
            MrmSamRole role = new MrmSamRole();
            role.setDataObject(row);
            repository.getSamRoles().add(role);
        }
        // Privilege rows for a role id that no loaded role has are dropped.
        for (ReposSamRolePrivsDataObject row : retriever.loadDataObjects(DataObjectType.SAM_ROLE_PRIVS)) {
            MrmSamRole role = repository.findSamRoleById(row.getSamRoleRowId());
            if (role != null) {
                role.getResources().add(row);
            }
        }
        // Filters are kept raw; markSecurityFilters later reads their table rowid and filter SQL.
        for (ReposSamRoleFilterDataObject row : retriever.loadDataObjects(DataObjectType.SAM_ROLE_FILTER)) {
            MrmSamRole role = repository.findSamRoleById(row.getSamRoleRowId());
            if (role != null) {
                role.getFilters().add(row);
            }
        }
    }

    private static void loadQueries(RepositoryDataRetriever retriever, MrmRepository repository)
            throws DataAccessException {
        // Groups are keyed by trimmed rowid so their queries can be attached in one pass below.
        Map<String, MrmQueryGroup> groupsByRowid = new HashMap<>();
        for (ReposQueryGroupDataObject row : retriever.loadDataObjects(DataObjectType.QUERY_GROUP)) {
            MrmQueryGroup group = new MrmQueryGroup(row);
            repository.getQueryGroups().add(group);
            groupsByRowid.put(row.getPrimaryKey().trim(), group);
        }
        for (ReposQueryDataObject row : retriever.loadDataObjects(DataObjectType.QUERY)) {
            // The query's group rowid is trimmed, so it must not be null; a query whose group is
            // unknown is not loaded at all.
            MrmQueryGroup group = groupsByRowid.get(row.getQueryGroupRowId().trim());
            if (group != null) {
                MrmQuery query = new MrmQuery(row);
                // Each query gets a back reference to its group as well as being listed in it.
                query.setParent(group);
                group.getQueries().add(query);
            }
        }
    }

    private static void loadHm(RepositoryDataRetriever retriever, MrmRepository repository)
            throws DataAccessException {
        // Entity objects, entity types, relationship types and hierarchies are independent lists,
        // each in read order.
        for (ReposHmEntityObjectDataObject row : retriever.loadDataObjects(DataObjectType.HM_ENTITY_OBJECT)) {
            repository.getHmEntityObjects().add(new HmEntityObject(row));
        }
        for (ReposHmEntityTypeDataObject row : retriever.loadDataObjects(DataObjectType.HM_ENTITY_TYPE)) {
            repository.getHmEntityTypes().add(new HmEntityType(row));
        }
        for (ReposHmRelationshipTypeDataObject row : retriever.loadDataObjects(DataObjectType.HM_RELATIONSHIP_TYPE)) {
            repository.getHmRelationshipTypes().add(new HmRelationshipType(row));
        }
        for (ReposHmHierarchyDataObject row : retriever.loadDataObjects(DataObjectType.HM_HIERARCHY)) {
            repository.getHmHierarchies().add(new HmHierarchy(row));
        }
        // Each relationship row is compared with every relationship type, by trimmed rowid; a row
        // matching no type is dropped, and one matching several types is added to each.
        for (ReposHmRelationshipDataObject row : retriever.loadDataObjects(DataObjectType.HM_RELATIONSHIP)) {
            for (HmRelationshipType type : repository.getHmRelationshipTypes()) {
                if (type.getRowid().trim().equals(row.getRowidRelType().trim())) {
                    type.getRelationships().add(row);
                }
            }
        }
        for (ReposHmSandboxDataObject row : retriever.loadDataObjects(DataObjectType.HM_SANDBOX)) {
            HmSandbox sandbox = new HmSandbox();
            sandbox.setSandbox(row);
            repository.getHmSandboxes().add(sandbox);
        }
        // Packages are keyed by trimmed rowid so their column rows can be attached below.
        Map<String, HmPackage> packages = new HashMap<>();
        for (ReposHmPackageDataObject row : retriever.loadDataObjects(DataObjectType.HM_PACKAGE)) {
            HmPackage hmPackage = new HmPackage(row);
            packages.put(row.getPrimaryKey().trim(), hmPackage);
            repository.getHmPackages().add(hmPackage);
        }
        for (ReposHmPackageColumnDataObject row : retriever.loadDataObjects(DataObjectType.HM_PACKAGE_COLUMN)) {
            // A package column whose package rowid is unknown is skipped.
            HmPackage hmPackage = packages.get(row.getRowidHmPackage().trim());
            if (hmPackage != null) {
                hmPackage.getPackageColumns().add(new HmColumnPackage(row));
            }
        }
    }

    /**
     * The match rule sets of each base object with their rules and the rules' components, and the
     * match columns with their source columns and the match path components.
     */
    private static void loadMatchRules(RepositoryDataRetriever retriever, MrmRepository repository)
            throws DataAccessException {
        // Only match sets on a base object are kept and put in the map; sets on any other table or
        // on an unknown table are dropped, and so, through the map, are their rules and
        // components.
        Map<String, MrmMatchRuleSet> setsByRowid = new HashMap<>();
        for (ReposMatchSetDataObject row : retriever.loadDataObjects(DataObjectType.MATCH_SET)) {
            MrmTable table = repository.findTableById(row.getTableRowId());
            if (table instanceof MrmBaseObject) {
                MrmMatchRuleSet ruleSet = new MrmMatchRuleSet(row);
                ((MrmBaseObject) table).getMatchRuleSets().add(ruleSet);
                setsByRowid.put(row.getPrimaryKey().trim(), ruleSet);
            }
        }
        Map<String, MrmMatchRule> rulesByRowid = new HashMap<>();
        // Rules are attached to their set and also indexed by trimmed rowid for their components.
        for (ReposMatchRuleDataObject row : retriever.loadDataObjects(DataObjectType.MATCH_RULE)) {
            MrmMatchRuleSet ruleSet = setsByRowid.get(row.getMatchSetRowId().trim());
            if (ruleSet != null) {
                MrmMatchRule rule = new MrmMatchRule(row);
                ruleSet.getRules().add(rule);
                rulesByRowid.put(row.getPrimaryKey().trim(), rule);
            }
        }
        // A component whose rule was not kept is skipped.
        for (ReposMatchRuleComponentDataObject row : retriever.loadDataObjects(DataObjectType.MATCH_RULE_COMPONENT)) {
            MrmMatchRule rule = rulesByRowid.get(row.getMatchRuleRowId().trim());
            if (rule != null) {
                rule.getComponents().add(new MrmMatchRuleComponent(row));
            }
        }
        // Match columns are repository-wide rather than held by a table, and their source columns
        // are found by id below.
        for (ReposMatchColumnDataObject row : retriever.loadDataObjects(DataObjectType.MATCH_COLUMN)) {
            repository.getMatchColumns().add(new MrmMatchColumn(row));
        }
        for (ReposMatchColumnSourceDataObject row : retriever.loadDataObjects(DataObjectType.MATCH_COLUMN_SOURCE)) {
            MrmMatchColumn column = repository.findMatchColumnById(row.getMatchColumnRowId());
            if (column != null) {
                column.getMatchSourceColumns().add(new MrmMatchColumnSourceColumn(row));
            }
        }
        // Path components are listed in read order, with no link to a parent.
        for (ReposMatchPathComponentDataObject row : retriever.loadDataObjects(DataObjectType.MATCH_PATH_COMPONENT)) {
            repository.getMatchPathComponents().add(new MrmMatchPathComponent(row));
        }
    }

    /**
     * The trust settings of the trusted columns, by system, from C_REPOS_SYSTEM_COLUMN_TRUST.
     */
    private static void loadSystemColumnTrust(ConnectionData connectionData, MrmRepository repository)
            throws DataAccessException {
        // Builds one MrmSystemColumnTrust per column rowid with a setting per system: rows (S1,
        // C1) and (S2, C1) give one entry for C1 holding settings under S1 and S2, while a second
        // row for the same column and system replaces the first.
        try (Connection connection = connectionData.getDatabaseConnection()) {
            for (Map<String, Object> row : new Deala(connection).queryRows("SELECT ROWID_SYSTEM, ROWID_COLUMN, MAXIMUM_TRUST,"
                    + " MINIMUM_TRUST, TIME_UNIT, MAX_TIME_UNITS, GRAPH_TYPE FROM C_REPOS_SYSTEM_COLUMN_TRUST")) {
                String rowidColumn = row.get("ROWID_COLUMN").toString().trim();
                // The first row seen for a column creates its entry; later rows for that column
                // only add settings to it.
                MrmSystemColumnTrust trust = repository.getSystemColumnTrusts().get(rowidColumn);
                if (trust == null) {
                    trust = new MrmSystemColumnTrust(rowidColumn);
                    MrmColumn column = repository.findColumnById(rowidColumn);
                    // A column rowid that matches no loaded column leaves the name null, but its
                    // settings are still kept.
                    trust.setColumnName(column == null ? null : column.getName());
                    repository.getSystemColumnTrusts().put(rowidColumn, trust);
                }
                // The numeric columns arrive as Number and are narrowed with intValue; text values
                // are trimmed.
                trust.getSettingsBySystem().put(row.get("ROWID_SYSTEM").toString().trim(), new TrustSetting(
                        ((Number) row.get("MAXIMUM_TRUST")).intValue(), ((Number) row.get("MINIMUM_TRUST")).intValue(),
                        row.get("TIME_UNIT").toString().trim(), ((Number) row.get("MAX_TIME_UNITS")).intValue(),
                        row.get("GRAPH_TYPE").toString().trim()));
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error reading the column trust of " + connectionData.getDatabaseId());
        }
    }

    /**
     * The validation rules of the base objects with the columns they downgrade, from
     * C_REPOS_VALIDATION_RULE and C_REPOS_VALIDATION_RULE_COL.
     */
    private static void loadValidationRules(ConnectionData connectionData, MrmRepository repository)
            throws DataAccessException {
        // One query reads all rules, then one more query per rule reads its columns, all through
        // the same Deala and connection.
        try (Connection connection = connectionData.getDatabaseConnection()) {
            Deala deala = new Deala(connection);
            for (Map<String, Object> row : deala.queryRows("SELECT * FROM C_REPOS_VALIDATION_RULE")) {
                ReposValidationRuleDataObject ruleRow = new ReposValidationRuleDataObject();
                // Copies every column value of the row into the data object under its column name.
                row.forEach(ruleRow::set);
                MrmValidationRule rule = new MrmValidationRule(ruleRow);
                for (Map<String, Object> column : deala.queryRows("SELECT ROWID_COLUMN, DOWNGRADE_PERCENTAGE, RESERVE_MIN_TRUST_IND"
                        + " FROM C_REPOS_VALIDATION_RULE_COL WHERE ROWID_VALIDATION_RULE = ?", ruleRow.getPrimaryKey())) {
                    // The flag is true only when the value is present and equal to 1, so null or 0
                    // give false.
                    Object reserve = column.get("RESERVE_MIN_TRUST_IND");
                    // The column rowid is used as read, without trimming.
                    rule.getColumns().add(new MrmValidationRuleColumn(column.get("ROWID_COLUMN").toString(),
                            ((Number) column.get("DOWNGRADE_PERCENTAGE")).intValue(),
                            reserve != null && ((Number) reserve).intValue() == 1));
                }
                // A rule is added after its columns are loaded, including when it has none.
                repository.getValidationRules().add(rule);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error reading the validation rules of " + connectionData.getDatabaseId());
        }
    }

    /**
     * The names of the users holding each role, from C_REPOS_SAM_USER_ROLE.
     */
    private static void loadRoleUsers(ConnectionData connectionData, MrmRepository repository) throws DataAccessException {
        // Users are read in USER_NAME order, so each role's list of names keeps that order.
        try (Connection connection = connectionData.getDatabaseConnection()) {
            for (Map<String, Object> row : new Deala(connection).queryRows(
                    "SELECT USER_NAME, ROWID_SAM_ROLE FROM C_REPOS_SAM_USER_ROLE ORDER BY USER_NAME")) {
                // The role rowid is passed as read; rows for a role that is not loaded are
                // skipped.
                MrmSamRole role = repository.findSamRoleById(row.get("ROWID_SAM_ROLE").toString());
                if (role != null) {
                    role.getAssociatedUserNames().add(row.get("USER_NAME").toString());
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error reading the users of the roles of " + connectionData.getDatabaseId());
        }
    }

    /**
     * Marks each CO root one of whose base objects, its own or those of the nodes below it, a role
     * filters (C_REPOS_SAM_ROLE_FILTER).
     */
    static void markSecurityFilters(MrmRepository repository) {
        // Collects the names of tables on which any role has a filter with non-blank SQL; a blank
        // filter, or one on a table that is not loaded, marks nothing.
        java.util.Set<String> filteredTables = new java.util.HashSet<>();
        for (com.quanotro.mrm.repository.beans.schema.MrmSamRole role : repository.getSamRoles()) {
            for (com.torsanor.cmx.server.datalayer.access.ReposSamRoleFilterDataObject filter : role.getFilters()) {
                MrmTable table = repository.findTableById(filter.getTableRowId());
                if (table != null && org.apache.commons.lang.StringUtils.isNotBlank(filter.getFilterSql())) {
                    filteredTables.add(table.getName());
                }
            }
        }
        // Without a CO config no root is marked, though the filtered tables have already been
        // gathered.
        if (repository.getCOConfig() == null) {
            return;
        }
        // Every root is set, true or false, so the flag reflects only this load.
        for (com.quanotro.mrm.repository.beans.schema.CORoot root : repository.getCOConfig().getCoRoots()) {
            root.setSecurityFilters(hasFilteredTable(root, filteredTables));
        }
    }

    /**
     * Depth-first search, true at the first node whose hub object is a filtered table name; for a
     * root on X with a child on Y, with only Y filtered, the root check fails and the child's
     * returns true.
     */
    private static boolean hasFilteredTable(com.quanotro.mrm.repository.beans.schema.COSimple<?, ?> node,
            java.util.Set<String> filteredTables) {
        if (filteredTables.contains(node.getHubObject())) {
            return true;
        }
        // Children that are not COSimple nodes are skipped and not searched further.
        for (Object child : node.getChildObjects()) {
            if (child instanceof com.quanotro.mrm.repository.beans.schema.COSimple
                    && hasFilteredTable((com.quanotro.mrm.repository.beans.schema.COSimple<?, ?>) child, filteredTables)) {
                return true;
            }
        }
        // False once the node and all its COSimple descendants have been checked.
        return false;
    }

    /**
     * Loads the relationship objects of Hub Management, each with its foreign keys.
     */
    private static void loadHmRelationshipObjects(RepositoryDataRetriever retriever, MrmRepository repository)
            throws DataAccessException {
        // Objects are keyed by trimmed rowid so their foreign key rows can be attached below.
        Map<String, HmRelationshipObject> objects = new HashMap<>();
        for (ReposHmRelObjectDataObject row : retriever.loadDataObjects(DataObjectType.HM_REL_OBJECT)) {
            HmRelationshipObject object = new HmRelationshipObject(row);
            objects.put(row.getPrimaryKey().trim(), object);
            repository.getHmRelationshipObjects().add(object);
        }
        for (ReposHmRelObjectFksDataObject row : retriever.loadDataObjects(DataObjectType.HM_REL_OBJECT_FKS)) {
            // A foreign key row whose object is not loaded is dropped.
            HmRelationshipObject object = objects.get(row.getRowidHmRelObject().trim());
            if (object != null) {
                object.getRelObjectFks().add(row);
            }
        }
    }
}
