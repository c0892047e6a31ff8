package com.valmeto.mdm.cs.server.invoker;

/**
 * The element of a view root: a view that presents a CO root.
 */
public interface ViewRoot extends View {

    /**
     * @return the name of the CO root the view presents
     */
    String getCoRootName();
}
