package com.valmeto.mdm.cs.server.invoker;

/**
 * A relationship of the CO config, whose records join two entities.
 */
public interface Relationship extends Composite {
}
