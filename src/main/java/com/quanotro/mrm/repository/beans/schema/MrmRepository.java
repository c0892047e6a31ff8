package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.util.database.DatabaseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
}
