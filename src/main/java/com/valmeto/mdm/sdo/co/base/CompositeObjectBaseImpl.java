package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the CompositeObjectBase type.
 */
public class CompositeObjectBaseImpl extends SDODataObject implements CompositeObjectBase {
}
