package com.valmeto.mdm.cs.server.invoker;

/**
 * A child node of a CO: joined to its parent by a constraint and holding children of its own.
 */
public interface Child extends Constrained, Composite {
}
