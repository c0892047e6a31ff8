package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * A request for the records of a CO that meet the filter of its CO filter.
 */
public interface QueryCO extends CsRequest {

    QueryCOParameters getParameters();

    void setParameters(QueryCOParameters value);
}
