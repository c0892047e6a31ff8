package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request for the records of a CO that match the given field values.
 */
public interface MatchCO extends CsRequest {

    MatchCOParameters getParameters();

    void setParameters(MatchCOParameters value);
}
