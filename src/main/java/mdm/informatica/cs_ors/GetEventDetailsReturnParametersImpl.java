/*
 * Keeps the view name of the returned entity in the SDO property "view" and reads it back through
 * getString.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the GetEventDetailsReturnParameters type.
 */
public class GetEventDetailsReturnParametersImpl extends SDODataObject implements GetEventDetailsReturnParameters {

    @Override
    public String getView() {
        return getString("view");
    }

    @Override
    public void setView(String value) {
        set("view", value);
    }
}
