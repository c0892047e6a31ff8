package com.valmeto.mdm.sdo.cs.rest;

/**
 * A link of the composite services' REST answers and metadata: its address and its relation, as
 * the link of a composite object has them.
 */
public interface Link extends com.valmeto.mdm.sdo.co.base.Link {
}
