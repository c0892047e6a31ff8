/*
 * Holds the request's parameters in the SDO property "parameters". The getter casts them to
 * GetEventDetailsParameters, so null stays null and any other type throws ClassCastException.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the GetEventDetails type.
 */
public class GetEventDetailsImpl extends CsRequestImpl implements GetEventDetails {

    @Override
    public GetEventDetailsParameters getParameters() {
        return (GetEventDetailsParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(GetEventDetailsParameters value) {
        set("parameters", value);
    }
}
