/*
 * Stores the reply's history entity and its parameters in the SDO properties "object" and
 * "parameters". Each is read back through getDataObject and cast to its interface.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.HistoryEntity;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the GetEventDetailsReturn type.
 */
public class GetEventDetailsReturnImpl extends SDODataObject implements GetEventDetailsReturn {

    @Override
    public HistoryEntity getObject() {
        // An unset property reads as null, and the cast passes null through unchanged.
        return (HistoryEntity) getDataObject("object");
    }

    @Override
    public void setObject(HistoryEntity value) {
        set("object", value);
    }

    @Override
    public GetEventDetailsReturnParameters getParameters() {
        return (GetEventDetailsReturnParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(GetEventDetailsReturnParameters value) {
        set("parameters", value);
    }
}
