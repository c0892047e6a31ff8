/*
 * Holds the request's parameters in the SDO property "parameters". The getter casts them to
 * GetRelatedParameters, so null stays null.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the GetRelated type.
 */
public class GetRelatedImpl extends CsRequestImpl implements GetRelated {

    @Override
    public GetRelatedParameters getParameters() {
        return (GetRelatedParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(GetRelatedParameters value) {
        set("parameters", value);
    }
}
