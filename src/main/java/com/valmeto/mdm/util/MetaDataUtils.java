package com.valmeto.mdm.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.torsanor.cmx.server.datalayer.access.ReposColumnDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyColumnDataObject;
import com.valmeto.mdm.api.ForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.loader.RepositoryLoader;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * Access to the metadata repository of an ORS.
 */
public class MetaDataUtils {

    /**
     * @return the repository of the ORS
     */
    public static MrmRepository getMrmRepository(ConnectionData connectionData) throws ReposException {
        try {
            return RepositoryLoader.load(connectionData);
        } catch (DataAccessException e) {
            throw new ReposException(e, "Error loading the repository of " + connectionData.getDatabaseId());
        }
    }

    /**
     * @return the hub state of the stored indicator value
     */
    public static HubStateIndicator getHubStateIndicator(Integer value) {
        return HubStateIndicator.fromValue(value);
    }

    /**
     * Finds the base object a request names: BASE_OBJECT.name, or PACKAGE.name for the wrapper
     * package a base object has under its own name, or the plain name.
     *
     * @return the base object, or null when the uid names none
     */
    public static MrmBaseObject findBaseObjectByUid(MrmRepository repository, String uid) {
        if (uid == null) {
            return null;
        }
        String name = QuanotroObjectType.getQuanotroObjectName(
                QuanotroObjectType.getQuanotroObjectName(uid, QuanotroObjectType.BASE_OBJECT), QuanotroObjectType.PACKAGE);
        return repository.findBaseObjectByName(name);
    }

    /**
     * @return the rowid padded as the ROWID_OBJECT column stores it
     */
    public static String getFormatedRowidObject(String rowid) {
        return com.torsanor.util.StringUtil.padRowid(rowid);
    }

    /**
     * @return the trust settings of the trusted columns among those given, by column name; columns
     *         without trust or without settings are left out
     */
    public static java.util.Map<String, MrmSystemColumnTrust> getTrustSettingsForColumns(MrmRepository repository,
            java.util.List<MrmColumn> columns) {
        java.util.Map<String, MrmSystemColumnTrust> result = new java.util.LinkedHashMap<>();
        for (MrmColumn column : columns) {
            MrmSystemColumnTrust trust = repository.getSystemColumnTrusts().get(column.getColumn().getPrimaryKey().trim());
            if (column.isTrusEnabled() && trust != null) {
                result.put(column.getName(), trust);
            }
        }
        return result;
    }

    /**
     * @return the foreign keys by which the table refers to its parents, by the name of the child
     *         column; the parent column is the one the key names, or the parent's ROWID_OBJECT
     */
    public static java.util.Map<String, ForeignKey> loadParentForeignKeys(MrmRepository repository, MrmTable table) {
        java.util.Map<String, ForeignKey> result = new java.util.LinkedHashMap<>();
        for (MrmForeignKey foreignKey : repository.findForeignKeysByTableName(table.getName())) {
            ReposForeignKeyColumnDataObject keyColumn = foreignKey.getFirstColumn();
            MrmTable parent = repository.findTableById(foreignKey.getParentTableRowId());
            MrmColumn childColumn = keyColumn == null ? null : repository.findColumnById(keyColumn.getConstraintColumnRowId());
            if (parent == null || childColumn == null) {
                continue;
            }
            MrmColumn parentColumn = keyColumn.getParentColumnRowId() == null ? null
                    : repository.findColumnById(keyColumn.getParentColumnRowId());
            if (parentColumn == null) {
                parentColumn = new MrmColumn(rowidObjectColumn(), parent);
            }
            result.put(childColumn.getName(), new ForeignKey(foreignKey, table, childColumn, parent, parentColumn));
        }
        return result;
    }

    private static ReposColumnDataObject rowidObjectColumn() {
        ReposColumnDataObject column = new ReposColumnDataObject();
        column.set("COLUMN_NAME", "ROWID_OBJECT");
        column.set("SYSTEM_IND", 1);
        return column;
    }

    /**
     * @return the repository of the ORS of the id, as the master database registers it
     */
    public static MrmRepository getMrmRepository(String orsId) throws ReposException {
        return getMrmRepository(com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase.getDatabase(orsId)
                .getConnection());
    }
}
