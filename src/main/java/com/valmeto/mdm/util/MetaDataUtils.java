package com.valmeto.mdm.util;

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
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.XmlConfig;
import com.quanotro.mrm.repository.util.RepositoryDataRetriever;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to the metadata repository of an ORS.
 */
public class MetaDataUtils {

    /**
     * Loads the repository of the ORS from its C_REPOS tables: the tables with their columns, the
     * foreign keys, packages, component instances, and the CO, view and transformation configs.
     */
    public static MrmRepository getMrmRepository(ConnectionData connectionData) throws DataAccessException {
        RepositoryDataRetriever retriever = new RepositoryDataRetriever(connectionData);
        MrmRepository repository = new MrmRepository();
        repository.setDatabaseType(retriever.getDatabaseType());

        Map<String, MrmTable> tablesByRowid = new HashMap<>();
        for (ReposTableDataObject table : retriever.loadDataObjects(DataObjectType.TABLE)) {
            MrmTable mrmTable = TableType.BASE_OBJECT.name().equals(table.getTypeIndicator())
                    ? new MrmBaseObject(table) : new MrmTable(table);
            repository.getTables().add(mrmTable);
            tablesByRowid.put(table.getPrimaryKey().trim(), mrmTable);
        }
        for (ReposColumnDataObject column : retriever.loadDataObjects(DataObjectType.COLUMN)) {
            MrmTable table = tablesByRowid.get(column.getTableRowId().trim());
            if (table != null) {
                table.getColumns().add(new MrmColumn(column, table));
            }
        }
        for (ReposForeignKeyDataObject foreignKey : retriever.loadDataObjects(DataObjectType.FOREIGN_KEY)) {
            repository.getForeignKeys().add(new MrmForeignKey(foreignKey));
        }
        for (ReposPackageDataObject pack : retriever.loadDataObjects(DataObjectType.PACKAGE)) {
            repository.getPackages().add(new MrmPackage(pack));
        }
        for (ReposComponentInstanceDataObject instance : retriever.loadDataObjects(DataObjectType.COMPONENT_INSTANCE)) {
            repository.addComponentInstance(new MrmComponentInstance(instance));
        }
        List<XmlConfig<?>> configs = Arrays.asList(repository.getCOConfig(), repository.getViewConfig(),
                repository.getTransformationConfig());
        for (ReposCoCsConfigDataObject row : retriever.loadDataObjects(DataObjectType.CO_CS_CONFIG)) {
            for (XmlConfig<?> config : configs) {
                if (config.getConfigType().equals(row.getConfigType())) {
                    config.setDataObject(row);
                }
            }
        }
        return repository;
    }
}
