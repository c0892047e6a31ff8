package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmPackageUsageTypeDataObject;
import com.torsanor.util.database.DatabaseType;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The metadata repository of one ORS: its tables with their columns, foreign keys, packages,
 * component instances, and the CO, view and transformation configs.
 */
public class MrmRepository implements Serializable {

    private static final long serialVersionUID = 1L;

    private DatabaseType databaseType;

    private final List<MrmTable> tables = new ArrayList<>();

    private final List<MrmForeignKey> foreignKeys = new ArrayList<>();

    private final List<MrmPackage> packages = new ArrayList<>();

    private final Map<String, MrmComponentInstance> componentInstances = new LinkedHashMap<>();

    private COConfig coConfig = new COConfig();

    private ViewConfig viewConfig = new ViewConfig();

    private TransformationConfig transformationConfig = new TransformationConfig();

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public List<MrmTable> getTables() {
        return tables;
    }

    public List<MrmForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    public List<MrmPackage> getPackages() {
        return packages;
    }

    /**
     * @return the component instances by key, type name and instance name joined by a colon
     */
    public Map<String, MrmComponentInstance> getComponentInstances() {
        return componentInstances;
    }

    public void addComponentInstance(MrmComponentInstance componentInstance) {
        componentInstances.put(componentInstance.getKey(), componentInstance);
    }

    /**
     * @return the table of the name, ignoring case, or null
     */
    public MrmTable findTableByName(String name) {
        for (MrmTable table : tables) {
            if (table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }

    /**
     * @return the table of the rowid, compared without trailing blanks, or null
     */
    public MrmTable findTableById(String rowid) {
        if (rowid == null) {
            return null;
        }
        for (MrmTable table : tables) {
            if (table.getRowid().trim().equals(rowid.trim())) {
                return table;
            }
        }
        return null;
    }

    /**
     * @return the base object of the name, ignoring case, or null when there is none
     */
    public MrmBaseObject findBaseObjectByName(String name) {
        MrmTable table = findTableByName(name);
        return table instanceof MrmBaseObject ? (MrmBaseObject) table : null;
    }

    /**
     * @return the package of the name, ignoring case, or null
     */
    public MrmPackage findPackageByName(String name) {
        for (MrmPackage pack : packages) {
            if (pack.getName().equalsIgnoreCase(name)) {
                return pack;
            }
        }
        return null;
    }

    public COConfig getCOConfig() {
        return coConfig;
    }

    public void setCOConfig(COConfig coConfig) {
        this.coConfig = coConfig;
    }

    public ViewConfig getViewConfig() {
        return viewConfig;
    }

    public void setViewConfig(ViewConfig viewConfig) {
        this.viewConfig = viewConfig;
    }

    public TransformationConfig getTransformationConfig() {
        return transformationConfig;
    }

    public void setTransformationConfig(TransformationConfig transformationConfig) {
        this.transformationConfig = transformationConfig;
    }

    private final ReposSettings reposSettings = new ReposSettings();

    public ReposSettings getReposSettings() {
        return reposSettings;
    }

    private final List<MrmSamResource> samResources = new ArrayList<>();

    private final List<MrmSamRole> samRoles = new ArrayList<>();

    private final List<MrmQueryGroup> queryGroups = new ArrayList<>();

    private final List<HmEntityObject> hmEntityObjects = new ArrayList<>();

    private final List<HmEntityType> hmEntityTypes = new ArrayList<>();

    private final List<HmRelationshipType> hmRelationshipTypes = new ArrayList<>();

    private final List<MrmMatchColumn> matchColumns = new ArrayList<>();

    private final List<MrmMatchPathComponent> matchPathComponents = new ArrayList<>();

    public List<MrmSamResource> getSamResources() {
        return samResources;
    }

    public List<MrmSamRole> getSamRoles() {
        return samRoles;
    }

    public List<MrmQueryGroup> getQueryGroups() {
        return queryGroups;
    }

    public List<HmEntityObject> getHmEntityObjects() {
        return hmEntityObjects;
    }

    public List<HmEntityType> getHmEntityTypes() {
        return hmEntityTypes;
    }

    public List<HmRelationshipType> getHmRelationshipTypes() {
        return hmRelationshipTypes;
    }

    public List<MrmMatchColumn> getMatchColumns() {
        return matchColumns;
    }

    public List<MrmMatchPathComponent> getMatchPathComponents() {
        return matchPathComponents;
    }

    /**
     * @return the secure resource of the rowid, compared without surrounding blanks, or null
     */
    public MrmSamResource findSamResourceById(String rowid) {
        for (MrmSamResource resource : samResources) {
            if (sameRowid(resource.getDataObject().getPrimaryKey(), rowid)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * @return the secure resource of the uid, or null
     */
    public MrmSamResource findSamResourceByUid(String uid) {
        for (MrmSamResource resource : samResources) {
            if (uid != null && uid.equals(resource.getUid())) {
                return resource;
            }
        }
        return null;
    }

    /**
     * @return the role of the rowid, compared without surrounding blanks, or null
     */
    public MrmSamRole findSamRoleById(String rowid) {
        for (MrmSamRole role : samRoles) {
            if (sameRowid(role.getDataObject().getPrimaryKey(), rowid)) {
                return role;
            }
        }
        return null;
    }

    /**
     * @return the saved query of the rowid, in any group, or null
     */
    public MrmQuery findQueryById(String rowid) {
        for (MrmQueryGroup group : queryGroups) {
            for (MrmQuery query : group.getQueries()) {
                if (sameRowid(query.getRowid(), rowid)) {
                    return query;
                }
            }
        }
        return null;
    }

    /**
     * @return the foreign key of the rowid, or null
     */
    public MrmForeignKey findForeignKeyById(String rowid) {
        for (MrmForeignKey foreignKey : foreignKeys) {
            if (sameRowid(foreignKey.getRowid(), rowid)) {
                return foreignKey;
            }
        }
        return null;
    }

    /**
     * @return the column of the rowid, in any table, or null
     */
    public MrmColumn findColumnById(String rowid) {
        for (MrmTable table : tables) {
            for (MrmColumn column : table.getColumns()) {
                if (sameRowid(column.getColumn().getPrimaryKey(), rowid)) {
                    return column;
                }
            }
        }
        return null;
    }

    /**
     * @return the entity object on the base object of the name, ignoring case, or null
     */
    public HmEntityObject findHmEntityObjectByTableName(String tableName) {
        MrmTable table = findTableByName(tableName);
        if (table == null) {
            return null;
        }
        for (HmEntityObject entityObject : hmEntityObjects) {
            if (sameRowid(entityObject.getTableRowId(), table.getRowid())) {
                return entityObject;
            }
        }
        return null;
    }

    /**
     * @return a new list of the entity types of the entity object
     */
    public List<HmEntityType> findHmEntityTypesByEntityObject(HmEntityObject entityObject) {
        List<HmEntityType> types = new ArrayList<>();
        for (HmEntityType type : hmEntityTypes) {
            if (sameRowid(type.getEntityObjectRowId(), entityObject.getRowid())) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * @return the entity type of the rowid, or null
     */
    public HmEntityType findHmEntityTypeById(String rowid) {
        for (HmEntityType type : hmEntityTypes) {
            if (sameRowid(type.getRowid(), rowid)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return a new list of the relationship types the entity type takes part in, as the first or
     *         the second entity type
     */
    public List<HmRelationshipType> findParentRelationshipTypesForEntityType(HmEntityType entityType) {
        List<HmRelationshipType> types = new ArrayList<>();
        for (HmRelationshipType type : hmRelationshipTypes) {
            if (sameRowid(type.getRelationshipType().getRowidBoClass1(), entityType.getRowid())
                    || sameRowid(type.getRelationshipType().getRowidBoClass2(), entityType.getRowid())) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * @return the match column of the rowid, or null
     */
    public MrmMatchColumn findMatchColumnById(String rowid) {
        for (MrmMatchColumn column : matchColumns) {
            if (sameRowid(column.getRowid(), rowid)) {
                return column;
            }
        }
        return null;
    }

    /**
     * @return the match path component of the rowid, or null
     */
    public MrmMatchPathComponent findMatchPathComponentById(String rowid) {
        for (MrmMatchPathComponent component : matchPathComponents) {
            if (sameRowid(component.getRowid(), rowid)) {
                return component;
            }
        }
        return null;
    }

    /**
     * Rowids are CHAR(14) and may come padded, so they are compared without surrounding blanks; a
     * null rowid matches nothing.
     */
    private static boolean sameRowid(String rowid1, String rowid2) {
        return rowid1 != null && rowid2 != null && rowid1.trim().equals(rowid2.trim());
    }

    private final List<MrmSystem> systems = new ArrayList<>();

    private final List<MrmSequence> sequences = new ArrayList<>();

    private final List<HmSandbox> hmSandboxes = new ArrayList<>();

    private final List<ReposHmPackageUsageTypeDataObject> hmPackageUsageTypes = new ArrayList<>();

    private SearchableCOConfig searchableCOConfig = new SearchableCOConfig();

    private DbBundleConfig dbBundleConfig = new DbBundleConfig();

    public List<MrmSystem> getSystems() {
        return systems;
    }

    /**
     * @return the system of the rowid, compared without trailing blanks, or null
     */
    public MrmSystem findSystemById(String rowid) {
        for (MrmSystem system : systems) {
            if (rowid != null && StringUtils.equals(StringUtils.trim(system.getSystem().getRowId()), rowid.trim())) {
                return system;
            }
        }
        return null;
    }

    /**
     * @return the system of the name, or null
     */
    public MrmSystem findSystemByName(String name) {
        for (MrmSystem system : systems) {
            if (StringUtils.equals(system.getName(), name)) {
                return system;
            }
        }
        return null;
    }

    public List<MrmSequence> getSequences() {
        return sequences;
    }

    public List<HmSandbox> getHmSandboxes() {
        return hmSandboxes;
    }

    public List<ReposHmPackageUsageTypeDataObject> getHmPackageUsageTypes() {
        return hmPackageUsageTypes;
    }

    public SearchableCOConfig getSearchableCOConfig() {
        return searchableCOConfig;
    }

    public void setSearchableCOConfig(SearchableCOConfig searchableCOConfig) {
        this.searchableCOConfig = searchableCOConfig;
    }

    public DbBundleConfig getDbBundleConfig() {
        return dbBundleConfig;
    }

    public void setDbBundleConfig(DbBundleConfig dbBundleConfig) {
        this.dbBundleConfig = dbBundleConfig;
    }

    /**
     * @return the foreign key of the repository name (its constraint name), or null
     */
    public MrmForeignKey findForeignKeyByQuanotroObjectName(String name) {
        for (MrmForeignKey foreignKey : foreignKeys) {
            if (StringUtils.equals(foreignKey.getQuanotroObjectName(this), name)) {
                return foreignKey;
            }
        }
        return null;
    }

    /**
     * @return the foreign keys whose constraint (child) table has the name, ignoring case
     */
    public List<MrmForeignKey> findForeignKeysByTableName(String tableName) {
        List<MrmForeignKey> result = new ArrayList<>();
        MrmTable table = findTableByName(tableName);
        if (table != null) {
            for (MrmForeignKey foreignKey : foreignKeys) {
                if (StringUtils.equals(StringUtils.trim(foreignKey.getConstraintTableRowId()), table.getRowid().trim())) {
                    result.add(foreignKey);
                }
            }
        }
        return result;
    }

    /**
     * @return the object of the uid, searched among the tables with their columns, the foreign
     *         keys, packages, component instances, systems and the objects of the XML configs; null
     *         when none has it
     */
    public QuanotroObjectProvider findObjectByQuanotroObjectUid(String uid) {
        if (uid == null) {
            return null;
        }
        List<Object> objects = new ArrayList<>();
        objects.addAll(tables);
        objects.addAll(foreignKeys);
        objects.addAll(packages);
        objects.addAll(componentInstances.values());
        objects.addAll(systems);
        objects.addAll(Arrays.asList(coConfig, viewConfig, transformationConfig, searchableCOConfig, dbBundleConfig));
        return findObjectByUid(objects, uid.trim());
    }

    private QuanotroObjectProvider findObjectByUid(Collection<Object> objects, String uid) {
        for (Object object : objects) {
            if (object instanceof QuanotroObjectProvider
                    && uid.equals(((QuanotroObjectProvider) object).getQuanotroUid(this))) {
                return (QuanotroObjectProvider) object;
            }
            if (object instanceof HubObject) {
                QuanotroObjectProvider found = findObjectByUid(((HubObject) object).getChildObjects(), uid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return the proxy through which changes set the properties of the object, or null for an
     *         object that changes do not edit this way
     */
    public static Object getDataObject(QuanotroObjectProvider object) {
        return MrmIntrospector.getProxy(object);
    }

    private CustomCosXsd customCosXsd;

    private BesMetadataBundle besMetadataBundle;

    /**
     * @return the custom COS schema of the ORS, or null when it has none
     */
    public CustomCosXsd getCustomCosXsd() {
        return customCosXsd;
    }

    public void setCustomCosXsd(CustomCosXsd customCosXsd) {
        this.customCosXsd = customCosXsd;
    }

    /**
     * @return the localized labels of the ORS's business entity metadata, or null when it has none
     */
    public BesMetadataBundle getBesMetadataBundle() {
        return besMetadataBundle;
    }

    public void setBesMetadataBundle(BesMetadataBundle besMetadataBundle) {
        this.besMetadataBundle = besMetadataBundle;
    }

    private java.sql.Timestamp lastChangeDate;

    private XsdRepository xsdRepository;

    /**
     * @return the date of the last change of the repository, as C_REPOS_DB_RELEASE holds it
     */
    public java.sql.Timestamp getLastChangeDate() {
        return lastChangeDate;
    }

    public void setLastChangeDate(java.sql.Timestamp lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    /**
     * @return the XML schemas of the repository: the base schemas of the composite services and
     *         those generated from its CO and view configs
     */
    public synchronized XsdRepository getXsdRepository() {
        if (xsdRepository == null) {
            xsdRepository = XsdRepository.createXsdRepository(this);
        }
        return xsdRepository;
    }

    /**
     * @return the match path components whose step is the foreign key of the rowid, compared
     *         without trailing blanks, in load order
     */
    public Set<MrmMatchPathComponent> findMatchPathComponentsByForeignKeyId(String rowid) {
        Set<MrmMatchPathComponent> result = new LinkedHashSet<>();
        for (MrmMatchPathComponent component : matchPathComponents) {
            if (rowid != null && component.getForeignKeyId() != null
                    && component.getForeignKeyId().trim().equals(rowid.trim())) {
                result.add(component);
            }
        }
        return result;
    }

    private TaskConfig taskConfig = new TaskConfig();

    /**
     * @return the task configuration of the ORS: its task types, templates and triggers
     */
    public TaskConfig getTaskConfig() {
        return taskConfig;
    }

    private final List<HmRelationshipObject> hmRelationshipObjects = new ArrayList<>();

    public List<HmRelationshipObject> getHmRelationshipObjects() {
        return hmRelationshipObjects;
    }

    /**
     * @return the relationship object on the base object of the name, ignoring case, or null
     */
    public HmRelationshipObject findHmRelationshipObjectByTableName(String tableName) {
        MrmTable table = findTableByName(tableName);
        if (table == null) {
            return null;
        }
        for (HmRelationshipObject relationshipObject : hmRelationshipObjects) {
            if (sameRowid(relationshipObject.getTableRowId(), table.getRowid())) {
                return relationshipObject;
            }
        }
        return null;
    }

    private final List<HmHierarchy> hmHierarchies = new ArrayList<>();

    private final List<HmPackage> hmPackages = new ArrayList<>();

    public List<HmHierarchy> getHmHierarchies() {
        return hmHierarchies;
    }

    /**
     * @return the packages of Hub Management, of all sandboxes
     */
    public List<HmPackage> getHmPackages() {
        return hmPackages;
    }

    /**
     * @return the hierarchy of the rowid, or null
     */
    public HmHierarchy findHmHierarchyById(String rowid) {
        for (HmHierarchy hierarchy : hmHierarchies) {
            if (sameRowid(hierarchy.getRowid(), rowid)) {
                return hierarchy;
            }
        }
        return null;
    }

    /**
     * @return the entity type of the name, its code, or null
     */
    public HmEntityType findHmEntityTypeByName(String name) {
        for (HmEntityType type : hmEntityTypes) {
            if (StringUtils.equals(type.getCode(), name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the entity object whose entities have the type, or null
     */
    public HmEntityObject findHmEntityObjectByEntityType(HmEntityType entityType) {
        for (HmEntityObject entityObject : hmEntityObjects) {
            if (sameRowid(entityObject.getRowid(), entityType.getEntityObjectRowId())) {
                return entityObject;
            }
        }
        return null;
    }

    /**
     * @return the relationship object whose base object holds the relationships of the type, or
     *         null
     */
    public HmRelationshipObject findHmRelationshipObjectByRelType(HmRelationshipType relationshipType) {
        for (HmRelationshipObject relationshipObject : hmRelationshipObjects) {
            if (sameRowid(relationshipObject.getRowid(), relationshipType.getRelationshipType().getRowidRelObject())) {
                return relationshipObject;
            }
        }
        return null;
    }

    /**
     * @return the sandbox of the name, or null
     */
    public HmSandbox findHmSandboxByName(String name) {
        for (HmSandbox sandbox : hmSandboxes) {
            if (StringUtils.equals(sandbox.getName(), name)) {
                return sandbox;
            }
        }
        return null;
    }

    /**
     * @return a new list of the packages of the sandbox for the relationship type; empty without a
     *         sandbox
     */
    public List<HmPackage> getHmPackagesForRelationshipType(HmSandbox sandbox, HmRelationshipType relationshipType) {
        List<HmPackage> result = new ArrayList<>();
        for (HmPackage hmPackage : hmPackages) {
            if (sandbox != null && sameRowid(hmPackage.getDataObject().getRowidSandbox(), sandbox.getSandbox().getPrimaryKey())
                    && sameRowid(hmPackage.getDataObject().getRowidRelType(), relationshipType.getRowid())) {
                result.add(hmPackage);
            }
        }
        return result;
    }

    private ExtensionsConfig extensionsConfig;

    /**
     * @return the extensions configuration of the ORS, or null when it has none
     */
    public ExtensionsConfig getExtensionsConfig() {
        return extensionsConfig;
    }

    public void setExtensionsConfig(ExtensionsConfig extensionsConfig) {
        this.extensionsConfig = extensionsConfig;
    }

    /**
     * @return the cleanse function of the library and name that the cleanse engine of the hub
     *         offers, or null
     */
    public MrmCleanseFunction findCleanseFunctionByName(String libraryName, String functionName) {
        return com.quanotro.mrm.cleanse.CleanseEngine.findFunction(libraryName, functionName);
    }

    private final java.util.Map<String, MrmSystemColumnTrust> systemColumnTrusts = new java.util.HashMap<>();

    /**
     * @return the trust settings of the trusted columns by the rowid of their column, without
     *         padding blanks
     */
    public java.util.Map<String, MrmSystemColumnTrust> getSystemColumnTrusts() {
        return systemColumnTrusts;
    }

    private final java.util.List<MrmValidationRule> validationRules = new java.util.ArrayList<>();

    /**
     * @return the validation rules of all base objects
     */
    public java.util.List<MrmValidationRule> getValidationRules() {
        return validationRules;
    }

    /**
     * @return the validation rules of the base object, in the order they run
     */
    public java.util.List<MrmValidationRule> findValidationRules(MrmTable baseObject) {
        java.util.List<MrmValidationRule> result = new java.util.ArrayList<>();
        for (MrmValidationRule rule : validationRules) {
            if (sameRowid(rule.getRule().getTableRowId(), baseObject.getRowid())) {
                result.add(rule);
            }
        }
        result.sort(java.util.Comparator.comparingInt(rule -> rule.getRule().getExecutionSequence()));
        return result;
    }
}
