/*
 * Splits a relationship constraint name with QuanotroObjectType.parseRelationshipName into child
 * table and columns (indexes 0 and 1) and parent table and columns (indexes 2 and 3), keeping them
 * for the getters.
 */
package com.valmeto.mdm.cs.util;

import com.quanotro.sif.message.QuanotroObjectType;

public class ForeignKey {
    private String parentTable;
    private String parentColumn;
    private String childTable;
    private String childColumn;

    public ForeignKey(String constraint) {
        Object[] s = QuanotroObjectType.parseRelationshipName(constraint);
        parentTable = s[2].toString();
        // Only the first column of each column array is kept, so a multi-column key is recorded by
        // its first column alone.
        parentColumn = ((String[]) s[3])[0].toString();
        childTable = s[0].toString();
        childColumn = ((String[]) s[1])[0].toString();
    }

    public String getParentTable() {
        return parentTable;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public String getChildTable() {
        return childTable;
    }

    public String getChildColumn() {
        return childColumn;
    }
}
