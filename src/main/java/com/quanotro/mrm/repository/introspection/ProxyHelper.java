package com.quanotro.mrm.repository.introspection;

import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyColumnDataObject;
import com.quanotro.mrm.repository.beans.schema.AbstractFilterable;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.HmEntityObject;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers of the proxies for the foreign keys of Hub Management entity objects: a filter on a
 * column that refers to an HM entity object's ROWID_OBJECT is given as entity type codes and kept
 * as the rowids of those types.
 */
public final class ProxyHelper {

    private ProxyHelper() {
    }

    /**
     * @return true when the key's column of the name refers to the parent table's ROWID_OBJECT
     */
    public static boolean isFkToRowid(MrmForeignKey foreignKey, String columnName, MrmRepository repository) {
        for (ReposForeignKeyColumnDataObject keyColumn : foreignKey.getColumns()) {
            MrmColumn constraintColumn = repository.findColumnById(keyColumn.getConstraintColumnRowId());
            if (constraintColumn != null && constraintColumn.getName().equalsIgnoreCase(columnName)) {
                MrmColumn parentColumn = repository.findColumnById(keyColumn.getParentColumnRowId());
                return parentColumn != null && COConfig.ROWID_OBJECT.equalsIgnoreCase(parentColumn.getName());
            }
        }
        return false;
    }

    /**
     * @return the uid of the HM entity object table whose ROWID_OBJECT the filtered field's column
     *         refers to, for example "BASE_OBJECT.C_RBO_REL_TYPE"; null when the item is no field
     *         or its column refers to none
     */
    public static String getHmFkToRowidQuanotroUid(AbstractFilterable<?, ?> filterable, MrmRepository repository) {
        if (!(filterable instanceof COField)) {
            return null;
        }
        MrmColumn column = ((COField) filterable).getColumn(repository);
        if (column == null) {
            return null;
        }
        for (MrmForeignKey foreignKey : repository.findForeignKeysByTableName(column.getTable().getName())) {
            MrmTable parent = repository.findTableById(foreignKey.getParentTableRowId());
            if (parent != null && repository.findHmEntityObjectByTableName(parent.getName()) != null
                    && isFkToRowid(foreignKey, column.getName(), repository)) {
                return QuanotroObjectType.BASE_OBJECT.makeUid(parent.getName());
            }
        }
        return null;
    }

    /**
     * @return the values, each entity type code of the HM entity object of the uid replaced by the
     *         rowid of its type; values that name no type are kept as given
     */
    public static List<String> getConvertedHmFilterValuesToRowids(String typeAndUid, MrmRepository repository,
            List<String> values) {
        HmEntityObject entityObject = repository.findHmEntityObjectByTableName(
                QuanotroObjectType.getQuanotroObjectName(typeAndUid));
        List<String> converted = new ArrayList<>();
        for (String value : values) {
            String rowid = value;
            if (entityObject != null) {
                for (HmEntityType entityType : repository.findHmEntityTypesByEntityObject(entityObject)) {
                    if (StringUtils.equals(entityType.getCode(), value)) {
                        rowid = entityType.getRowid().trim();
                    }
                }
            }
            converted.add(rowid);
        }
        return converted;
    }
}
