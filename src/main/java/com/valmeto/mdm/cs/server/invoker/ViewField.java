package com.valmeto.mdm.cs.server.invoker;

/**
 * A field of a view node.
 */
public interface ViewField {

    String getName();

    /**
     * @return true when the field's column is a system column
     */
    boolean isSystem();
}
