package com.valmeto.mdm.sdo.co.base;

/**
 * A node of a composite object: every CO type extends it.
 */
public interface CompositeObjectBase {
}
