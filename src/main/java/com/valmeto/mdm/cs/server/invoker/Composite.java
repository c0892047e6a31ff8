package com.valmeto.mdm.cs.server.invoker;

import java.util.Collection;

/**
 * A CO element that holds child nodes and references, each joined to it by a constraint.
 */
public interface Composite extends Simple {

    /**
     * @return the child nodes and references of the element, in the order of the CO config
     */
    Collection<Constrained> getChildren();
}
