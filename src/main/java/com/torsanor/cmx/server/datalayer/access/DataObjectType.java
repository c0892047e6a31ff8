package com.torsanor.cmx.server.datalayer.access;

import java.util.function.Supplier;

/**
 * A kind of data object: the table its rows live in and how a new one is made.
 */
public final class DataObjectType<T extends DataObject> {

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

    private final String tableName;

    private final Supplier<T> factory;

    private DataObjectType(String tableName, Supplier<T> factory) {
        this.tableName = tableName;
        this.factory = factory;
    }

    public String getTableName() {
        return tableName;
    }

    T newInstance() {
        return factory.get();
    }
}
