package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request to list the records of a CO element named by the filter.
 */
public interface ListCO extends CsRequest {

    ListCOParameters getParameters();

    void setParameters(ListCOParameters value);
}
