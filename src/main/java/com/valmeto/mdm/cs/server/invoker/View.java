package com.valmeto.mdm.cs.server.invoker;

import java.util.Collection;

/**
 * A view root or view node with its fields and child views.
 */
public interface View extends Element {

    /**
     * @return true for a node that holds a list of records under its parent
     */
    boolean isMany();

    Collection<ViewField> getFields();

    Collection<View> getViews();
}
