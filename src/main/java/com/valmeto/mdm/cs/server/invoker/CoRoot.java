package com.valmeto.mdm.cs.server.invoker;

/**
 * The root node of a CO.
 */
public interface CoRoot extends Composite {
}
