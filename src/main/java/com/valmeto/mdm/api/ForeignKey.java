/*
 * Wraps one repository foreign key with its child and parent tables and columns, and derives
 * base-object and XREF names and rowids from whichever table type it was given. A table counts as
 * a base object only when its type id equals the BASE_OBJECT id; any other table is handled as an
 * XREF table. The relation kind comes from the parent column name: ROWID_OBJECT, ROWID_XREF, or
 * any other column, which counts as a unique-key relation. The constructor sets every field and
 * nothing reassigns them afterwards.
 */
package com.valmeto.mdm.api;

import com.torsanor.cmx.server.datalayer.TableType;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.io.Serializable;

/**
 * Presents a foreign key relation between two tables (BO or XREF).
 */
public class ForeignKey
    implements Serializable
{
    private static final long serialVersionUID = 2L;
    private MrmColumn m_childColumn;
    private MrmColumn m_parentColumn;
    private MrmTable m_childTable;
    private MrmTable m_parentTable;
    private MrmForeignKey m_mrmfk;
    
    /**
     * Compares the table's numeric type with the BASE_OBJECT id; the three name and rowid helpers
     * below treat every other type as XREF.
     */
    private boolean isTableBo(MrmTable table) {
        return table.getTableType() == TableType.BASE_OBJECT.getId();
    }
    
    /**
     * Returns the base object table ROWID.
     *
     * @param table the table.
     * @return the base object table ROWID.
     */
    private String getBoRowid(MrmTable table) {
        // For an XREF table the base object's rowid is read from the table's parent id.
        if (isTableBo(table))
            return table.getRowid();
        else
            return table.getParentId();
    }
    
    /**
     * Returns the base object table name.
     *
     * @param table the table.
     * @return the base object table name.
     */
    private String getBoName(MrmTable table) {
        // Precondition: an XREF table name ends in "_XREF". The last five characters are cut
        // without checking, so "C_PARTY_XREF" (length 12) becomes substring(0, 7) = "C_PARTY".
        if (isTableBo(table))
            return table.getName();
        else
            // strip the "_XREF" suffix
            return table.getName().substring(0, table.getName().length() - "_XREF".length());
    }
    
    /**
     * Returns the XREF table name.
     *
     * @param table the table.
     * @return the XREF table name.
     */
    private String getXrefName(MrmTable table) {
        // This is the inverse of getBoName: "C_PARTY" gives "C_PARTY_XREF", and an XREF name is
        // returned unchanged.
        if (isTableBo(table))
            return table.getName() + "_XREF";
        else
            return table.getName();
    }
    
    // public accessors

    public int getRequeueOnParentMergeInd() {
        // Read from the child table's underlying table bean, not from the foreign key itself.
        return m_childTable.getTable().getRequeueOnParentMergeIndicator() ;
    }
    
    public String getChildBoTableRowid() {
        return getBoRowid(m_childTable);
    }
    
    public String getChildBoTableName() {
        return getBoName(m_childTable);
    }
    
    public String getChildXrefTableName() {
        return getXrefName(m_childTable);
    }
    
    public boolean isCascadeUnmerge() {
        return m_mrmfk.isCascadeUnmergeEnabled();
    }
    
    public boolean isChildHistoryEnabled() {
        return m_childTable.isHistoryEnabled();
    }
    
    public MrmColumn getChildColumn() {
        return m_childColumn;
    }

    public MrmColumn getParentColumn() {
        return m_parentColumn;
    }

    public String getFkRowId() {
        return m_mrmfk.getRowid();
    }

    public String getParentColumnName() {
        return m_parentColumn.getName();
    }
    
    public String getParentBoTableName() {
        return getBoName(m_parentTable);
    }

    public String getChildColumnName() {
        return m_childColumn.getName();
    }
    
    public String getParentTableName() {
        return m_parentTable.getName();
    }

    /**
     * References are stored as given. The accessors dereference mrmfk, the two tables and
     * childColumn without checks, while parentColumn may be null because the relation predicates
     * and toString test it first.
     */
    public ForeignKey(MrmForeignKey mrmfk, MrmTable childTable, MrmColumn childColumn, MrmTable parentTable, MrmColumn parentColumn) {
        m_mrmfk = mrmfk;
        m_childTable = childTable;
        m_childColumn = childColumn;
        m_parentTable =  parentTable;
        m_parentColumn = parentColumn;
    }
    
    public boolean isSystemFk() {
        return m_mrmfk.isSystem();
    }
    
    public String getParentXrefColumnName() {
        // The child table's type decides here, not the parent's: a base-object child with parent
        // column ROWID_OBJECT gives "ROWID_XREF", and an XREF child with the same parent column
        // gives "ROWID_OBJECT".
        if ("ROWID_OBJECT".equals(m_parentColumn.getName()) && TableType.BASE_OBJECT.getId() == m_childTable.getTableType())
            return "ROWID_XREF";
        else
            return m_parentColumn.getName();
    }
    
    public boolean isUkRelation() {
        // With a null parent column this predicate and the two below all return false. Otherwise
        // exactly one of the three is true.
        return (m_parentColumn != null) && !"ROWID_OBJECT".equals(m_parentColumn.getName())  && !"ROWID_XREF".equals(m_parentColumn.getName());
    }
    
    public boolean isRowidObjectRelation() {
        return (m_parentColumn != null) && "ROWID_OBJECT".equals(m_parentColumn.getName());
    }
    
    public boolean isRowidXrefRelation() {
        return (m_parentColumn != null) && "ROWID_XREF".equals(m_parentColumn.getName());
    }
    
    @Override
    public String toString() {
        // compute parent column + xref column names
        String parentCol = (m_parentColumn != null) ? getParentColumnName() : null;
        // The xref name is appended only when it differs, for example "ROWID_OBJECT
        // (xref=ROWID_XREF)" for a base-object child.
        if (parentCol != null && !parentCol.equals(getParentXrefColumnName()))
            parentCol += String.format(" (xref=%s)", getParentXrefColumnName());
        
        // Both tables are shown by base-object name, so an XREF table appears without its "_XREF"
        // suffix.
        return String.format("ForeignKey: rowid=[%s], system=%b, child=%s(%s), parent=%s(%s)",
                getFkRowId(),
                isSystemFk(),
                getChildBoTableName(),
                getChildColumnName(),
                getParentBoTableName(),
                parentCol);
    }
    
    public MrmTable getParentTable() {
        return m_parentTable;
    }
}
