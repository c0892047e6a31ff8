package com.valmeto.mdm.sdo.cs.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the CsRequest type.
 */
public class CsRequestImpl extends SDODataObject implements CsRequest {
}
