package com.torsanor.cmx.server.datalayer;

/**
 * The kinds of tables of the ORS, by the id that C_REPOS_TABLE.TYPE_IND stores.
 */
public enum TableType {
    BASE_OBJECT(1), XREF(2), XREF_HISTORY(3), CONTROL(4), MATCHED(5), LSSO(6), LSST(7), XO(8), DEPENDENT_OBJECT(9);

    private final int id;

    TableType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return what the name of a table of this kind adds to the name of its base object, such as
     *         _XREF; nothing for the base object itself
     */
    public String getTableSuffix() {
        switch (this) {
            case BASE_OBJECT:
                return "";
            case XREF_HISTORY:
                return "_HXRF";
            case CONTROL:
                return "_CTL";
            case MATCHED:
                return "_MTCH";
            default:
                return "_" + name();
        }
    }
}
