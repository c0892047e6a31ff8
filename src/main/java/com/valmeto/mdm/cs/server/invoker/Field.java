package com.valmeto.mdm.cs.server.invoker;

/**
 * A field of a CO element, with the flags of its column and its static filter.
 */
public interface Field {

    String getName();

    /**
     * @return true when the field's column is a system column
     */
    boolean isSystem();

    /**
     * @return true when the field's column may be written by a put
     */
    boolean isPutable();

    /**
     * @return the uid of the field's column: COLUMN type, name "TABLE|COLUMN"
     */
    QuanotroUID getColumn();

    /**
     * @return the field's static filter, or null when it has none
     */
    Filter getFilter();
}
