/*
 * Holds the entity's metadata in the SDO property "object". The getter casts what getDataObject
 * returns to ObjectMetadata and passes null through when the property is unset.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.meta.ObjectMetadata;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the GetMetadataReturn type.
 */
public class GetMetadataReturnImpl extends SDODataObject implements GetMetadataReturn {

    @Override
    public ObjectMetadata getObject() {
        return (ObjectMetadata) getDataObject("object");
    }

    @Override
    public void setObject(ObjectMetadata value) {
        set("object", value);
    }
}
