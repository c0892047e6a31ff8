package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the SearchEntityParameters type.
 */
public class SearchEntityParametersImpl extends SDODataObject implements SearchEntityParameters {
}
