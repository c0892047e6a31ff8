package com.valmeto.mdm.sdo.cs.base;

/**
 * A composite-service request: every request type of the services extends it.
 */
public interface CsRequest {
}
