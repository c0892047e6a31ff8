/*
 * Holds the request's parameters in the SDO property "parameters". The getter casts them to
 * GetMetadataParameters, so null stays null.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequestImpl;

/**
 * The SDO data object of the GetMetadata type.
 */
public class GetMetadataImpl extends CsRequestImpl implements GetMetadata {

    @Override
    public GetMetadataParameters getParameters() {
        return (GetMetadataParameters) getDataObject("parameters");
    }

    @Override
    public void setParameters(GetMetadataParameters value) {
        set("parameters", value);
    }
}
