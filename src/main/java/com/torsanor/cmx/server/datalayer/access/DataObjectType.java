/*
 * Declares each repository table the data layer knows as a typed constant that pairs a table name
 * with a factory for its row class. Each constant registers itself in a shared list as it is
 * built. DataAccessManager asks a type for its table name to build SELECT statements and for new
 * instances to fill from result sets. Its commit finds a row's type from the row's class through
 * forDataObject. Because the constructor does the registering, the list holds the constants in
 * declaration order, whatever other members sit between them.
 */
package com.torsanor.cmx.server.datalayer.access;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A kind of data object: the table its rows live in and how a new one is made.
 */
public final class DataObjectType<T extends DataObject> {

    /**
     * Each constant runs the private constructor during class initialization, so it is in
     * Registry.TYPES before any static method of this class can run. Its place in declaration
     * order decides which type forDataObject finds first.
     */
    public static final DataObjectType<ReposCoCsConfigDataObject> CO_CS_CONFIG =
            new DataObjectType<>("C_REPOS_CO_CS_CONFIG", ReposCoCsConfigDataObject::new);

    public static final DataObjectType<ReposTableDataObject> TABLE =
            new DataObjectType<>("C_REPOS_TABLE", ReposTableDataObject::new);

    public static final DataObjectType<ReposColumnDataObject> COLUMN =
            new DataObjectType<>("C_REPOS_COLUMN", ReposColumnDataObject::new);

    public static final DataObjectType<ReposForeignKeyDataObject> FOREIGN_KEY =
            new DataObjectType<>("C_REPOS_KEY_CONSTRAINT", ReposForeignKeyDataObject::new);

    public static final DataObjectType<ReposPackageDataObject> PACKAGE =
            new DataObjectType<>("C_REPOS_PACKAGE", ReposPackageDataObject::new);

    public static final DataObjectType<ReposComponentInstanceDataObject> COMPONENT_INSTANCE =
            new DataObjectType<>("C_REPOS_COMPONENT_INSTANCE", ReposComponentInstanceDataObject::new);

    public static final DataObjectType<ReposDatabaseDataObject> DATABASE =
            new DataObjectType<>("C_REPOS_DATABASE", ReposDatabaseDataObject::new);

    public static final DataObjectType<ReposSearchResultStateDataAccessObject> SEARCH_RESULT_STATE =
            new DataObjectType<>("C_REPOS_SEARCH_RESULT_STATE", ReposSearchResultStateDataAccessObject::new);

    public static final DataObjectType<ReposSamResourceDataObject> SAM_RESOURCE =
            new DataObjectType<>("C_REPOS_SAM_RESOURCE", ReposSamResourceDataObject::new);

    public static final DataObjectType<ReposSamRoleDataObject> SAM_ROLE =
            new DataObjectType<>("C_REPOS_SAM_ROLE", ReposSamRoleDataObject::new);

    public static final DataObjectType<ReposSamRolePrivsDataObject> SAM_ROLE_PRIVS =
            new DataObjectType<>("C_REPOS_SAM_ROLE_PRIVS", ReposSamRolePrivsDataObject::new);

    public static final DataObjectType<ReposForeignKeyColumnDataObject> FOREIGN_KEY_COLUMN =
            new DataObjectType<>("C_REPOS_KEY_CONSTRAINT_COL", ReposForeignKeyColumnDataObject::new);

    public static final DataObjectType<ReposHmEntityObjectDataObject> HM_ENTITY_OBJECT =
            new DataObjectType<>("C_REPOS_HM_ENTITY_OBJECT", ReposHmEntityObjectDataObject::new);

    public static final DataObjectType<ReposHmEntityTypeDataObject> HM_ENTITY_TYPE =
            new DataObjectType<>("C_REPOS_HM_ENTITY_TYPE", ReposHmEntityTypeDataObject::new);

    public static final DataObjectType<ReposHmRelationshipTypeDataObject> HM_RELATIONSHIP_TYPE =
            new DataObjectType<>("C_REPOS_HM_REL_TYPE", ReposHmRelationshipTypeDataObject::new);

    public static final DataObjectType<ReposHmHierarchyDataObject> HM_HIERARCHY =
            new DataObjectType<>("C_REPOS_HM_HIERARCHY", ReposHmHierarchyDataObject::new);

    public static final DataObjectType<ReposHmRelationshipDataObject> HM_RELATIONSHIP =
            new DataObjectType<>("C_REPOS_HM_RELATIONSHIP", ReposHmRelationshipDataObject::new);

    public static final DataObjectType<ReposHmPackageDataObject> HM_PACKAGE =
            new DataObjectType<>("C_REPOS_HM_PACKAGE", ReposHmPackageDataObject::new);

    public static final DataObjectType<ReposHmPackageColumnDataObject> HM_PACKAGE_COLUMN =
            new DataObjectType<>("C_REPOS_HM_PACKAGE_COLUMN", ReposHmPackageColumnDataObject::new);

    public static final DataObjectType<ReposMatchSetDataObject> MATCH_SET =
            new DataObjectType<>("C_REPOS_MATCH_SET", ReposMatchSetDataObject::new);

    public static final DataObjectType<ReposMatchRuleDataObject> MATCH_RULE =
            new DataObjectType<>("C_REPOS_MATCH_RULE", ReposMatchRuleDataObject::new);

    public static final DataObjectType<ReposMatchRuleComponentDataObject> MATCH_RULE_COMPONENT =
            new DataObjectType<>("C_REPOS_MATCH_RULE_COMP", ReposMatchRuleComponentDataObject::new);

    public static final DataObjectType<ReposMatchColumnDataObject> MATCH_COLUMN =
            new DataObjectType<>("C_REPOS_MATCH_COLUMN", ReposMatchColumnDataObject::new);

    public static final DataObjectType<ReposMatchColumnSourceDataObject> MATCH_COLUMN_SOURCE =
            new DataObjectType<>("C_REPOS_MATCH_COLUMN_SOURCE", ReposMatchColumnSourceDataObject::new);

    public static final DataObjectType<ReposMatchPathComponentDataObject> MATCH_PATH_COMPONENT =
            new DataObjectType<>("C_REPOS_MATCH_PATH_COMPONENT", ReposMatchPathComponentDataObject::new);

    public static final DataObjectType<ReposQueryGroupDataObject> QUERY_GROUP =
            new DataObjectType<>("C_REPOS_QUERY_GROUP", ReposQueryGroupDataObject::new);

    public static final DataObjectType<ReposQueryDataObject> QUERY =
            new DataObjectType<>("C_REPOS_QUERY", ReposQueryDataObject::new);

    /**
     * Used as given in the SQL that DataAccessManager builds and passed to QueryCriteria.getSql;
     * null only for OBJECT, whose criteria supply the table themselves.
     */
    private final String tableName;

    /**
     * Makes an empty row object; each call needs to give a fresh instance, because loadDataObjects
     * fills every returned instance in place as a separate row.
     */
    private final Supplier<T> factory;

    private DataObjectType(String tableName, Supplier<T> factory) {
        this.tableName = tableName;
        this.factory = factory;
        // Registry is a separate nested class, so its list is initialized on first use, before
        // this first add; a static list declared in this class after the constants would still be
        // null while they are constructed.
        Registry.TYPES.add(this);
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Package-private: DataAccessManager calls it for every row it loads and in createDataObject,
     * and it casts the result to AbstractDataObject, so factories need to return subclasses of it.
     */
    T newInstance() {
        return factory.get();
    }

    /** Rows of a table that the criteria name; the type has no table of its own. */
    public static final DataObjectType<ObjectDataObject> OBJECT =
            new DataObjectType<>(null, ObjectDataObject::new);

    public static final DataObjectType<ReposMetValidResultDataObject> MET_VALID_RESULT =
            new DataObjectType<>("C_REPOS_MET_VALID_RESULT", ReposMetValidResultDataObject::new);

    public static final DataObjectType<ReposMetValidMsgDataAccessObject> MET_VALID_MSG =
            new DataObjectType<>("C_REPOS_MET_VALID_MSG", ReposMetValidMsgDataAccessObject::new);

    /**
     * @return the type with a table whose rows are of the data object's class, or null
     */
    static DataObjectType<?> forDataObject(DataObject dataObject) {
        // Linear scan in registration order that builds one throwaway instance for each type it
        // checks, so a single commit can construct up to one object per registered type.
        for (DataObjectType<?> type : Registry.TYPES) {
            // OBJECT is skipped by its null table, so an ObjectDataObject never resolves and
            // commit rejects it; the class has to match exactly, so a subclass of a row class
            // finds no type.
            if (type.tableName != null && type.newInstance().getClass() == dataObject.getClass()) {
                return type;
            }
        }
        // A null here makes DataAccessManager.commit throw a DataAccessException that names the
        // row's class.
        return null;
    }

    public static final DataObjectType<ReposSystemDataObject> SYSTEM =
            new DataObjectType<>("C_REPOS_SYSTEM", ReposSystemDataObject::new);

    public static final DataObjectType<ReposMatchPopulationDataObject> MATCH_POPULATION =
            new DataObjectType<>("C_REPOS_MATCH_POPULATION", ReposMatchPopulationDataObject::new);

    public static final DataObjectType<ReposDatabaseVersionDataObject> DATABASE_VERSION =
            new DataObjectType<>("C_REPOS_DB_VERSION", ReposDatabaseVersionDataObject::new);

    public static final DataObjectType<ReposHmSandboxDataObject> HM_SANDBOX =
            new DataObjectType<>("C_REPOS_HM_SANDBOX", ReposHmSandboxDataObject::new);

    public static final DataObjectType<ReposHmPackageUsageTypeDataObject> HM_PACKAGE_USAGE_TYPE =
            new DataObjectType<>("C_REPOS_HM_PACKAGE_USAGE_TYPE", ReposHmPackageUsageTypeDataObject::new);

    public static final DataObjectType<ReposSamRoleFilterDataObject> SAM_ROLE_FILTER =
            new DataObjectType<>("C_REPOS_SAM_ROLE_FILTER", ReposSamRoleFilterDataObject::new);

    /** All types made, filled as they are made. */
    private static final class Registry {
        /**
         * Filled by each constructor in declaration order; it holds every constant once
         * DataObjectType has finished initializing.
         */
        static final List<DataObjectType<?>> TYPES = new ArrayList<>();
    }

    /**
     * Declared after Registry yet registered the same way; as the last constants, they are the
     * last ones forDataObject checks.
     */
    public static final DataObjectType<ReposHmRelObjectDataObject> HM_REL_OBJECT =
            new DataObjectType<>("C_REPOS_HM_REL_OBJECT", ReposHmRelObjectDataObject::new);

    public static final DataObjectType<ReposHmRelObjectFksDataObject> HM_REL_OBJECT_FKS =
            new DataObjectType<>("C_REPOS_HM_REL_OBJECT_FKS", ReposHmRelObjectFksDataObject::new);
}
