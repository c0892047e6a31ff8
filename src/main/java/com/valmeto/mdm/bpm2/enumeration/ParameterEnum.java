package com.valmeto.mdm.bpm2.enumeration;

/**
 * The task parameters a task list filters and sorts on, each with the column of the task table
 * that holds it.
 */
public enum ParameterEnum {
    TASK_ID("TASK_ID"),
    TASK_TYPE("TASK_TYPE"),
    TITLE("TITLE"),
    STATUS("STATUS"),
    OWNER("OWNER"),
    PRIORITY("PRIORITY"),
    DUE_DATE("DUE_DATE"),
    CREATOR("CREATOR"),
    CREATE_DATE("CREATE_DATE"),
    LAST_UPDATE_DATE("LAST_UPDATE_DATE"),
    BUSINESS_ENTITY("BUSINESS_ENTITY"),
    /** A list of business entity keys; a task matches when one of its records has one of their rowids. */
    TASK_RECORD_ROWIDS("ROWID_OBJECT");

    private final String column;

    ParameterEnum(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }
}
