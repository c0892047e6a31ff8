package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the WriteEntityParameters type.
 */
public class WriteEntityParametersImpl extends SDODataObject implements WriteEntityParameters {
}
