package com.valmeto.mdm.cs.server.invoker;

/**
 * A lookup object of the CO config.
 */
public interface Lookup extends Simple {
}
