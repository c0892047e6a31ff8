/*
 * Keeps the name of the business entity in the SDO property "objectName" and reads it back through
 * getString.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the GetMetadataParameters type.
 */
public class GetMetadataParametersImpl extends SDODataObject implements GetMetadataParameters {

    @Override
    public String getObjectName() {
        return getString("objectName");
    }

    @Override
    public void setObjectName(String value) {
        set("objectName", value);
    }
}
