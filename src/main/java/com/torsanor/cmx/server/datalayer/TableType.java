package com.torsanor.cmx.server.datalayer;

/**
 * The kinds of tables of the ORS, as C_REPOS_TABLE.TYPE_IND stores them.
 */
public enum TableType {
    BASE_OBJECT, XREF, XREF_HISTORY, CONTROL, MATCHED, LSSO, LSST, XO;

    /**
     * @return the kind stored under the name, or null for none
     */
    public static TableType fromIndicator(String indicator) {
        for (TableType type : values()) {
            if (type.name().equals(indicator)) {
                return type;
            }
        }
        return null;
    }
}
