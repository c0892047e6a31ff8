package com.torsanor.cmx.server.datalayer.repository.constraint;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyColumnDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.table.ReposColumn;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.torsanor.util.database.ConstraintType;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * A key constraint of a table as the repository records it (C_REPOS_KEY_CONSTRAINT); the
 * repository of this server records the foreign keys of the tables.
 */
public class ReposKeyConstraint {

    private final MrmForeignKey foreignKey;

    private final MrmRepository repository;

    private ReposKeyConstraint(MrmForeignKey foreignKey, MrmRepository repository) {
        this.foreignKey = foreignKey;
        this.repository = repository;
    }

    /**
     * @return the key constraints the repository records on the table
     */
    public static List<ReposKeyConstraint> getConstraintsOnTable(ConnectionData connectionData, ReposTable table)
            throws ReposException {
        MrmRepository repository = MetaDataUtils.getMrmRepository(connectionData);
        List<ReposKeyConstraint> constraints = new ArrayList<>();
        for (MrmForeignKey foreignKey : repository.getForeignKeys()) {
            if (foreignKey.getConstraintTableRowId().trim().equals(table.getRowid().trim())) {
                constraints.add(new ReposKeyConstraint(foreignKey, repository));
            }
        }
        return constraints;
    }

    public String getName() {
        return foreignKey.getName();
    }

    public ConstraintType getConstraintType() {
        return ConstraintType.FOREIGN_KEY;
    }

    public ReposForeignKeyDataObject getMetaData() {
        return foreignKey.getKeyConstraint();
    }

    public ReposTable getConstraintTable() {
        return new ReposTable(repository.findTableById(foreignKey.getConstraintTableRowId()));
    }

    /**
     * @return the constrained columns, in their order in the constraint
     */
    public List<ReposColumn> getConstraintColumns() {
        List<ReposColumn> columns = new ArrayList<>();
        for (ReposForeignKeyColumnDataObject column : foreignKey.getColumns()) {
            MrmColumn mrmColumn = repository.findColumnById(column.getConstraintColumnRowId());
            if (mrmColumn != null) {
                columns.add(new ReposColumn(mrmColumn));
            }
        }
        return columns;
    }

    /**
     * @return the 1-based place of the column in the constraint, or 0 when it is not in it
     */
    public int getColumnSequenceByColRowId(String columnRowid) {
        List<ReposColumn> columns = getConstraintColumns();
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getRowid().trim().equals(columnRowid.trim())) {
                return i + 1;
            }
        }
        return 0;
    }
}
