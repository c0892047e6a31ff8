package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

/**
 * The request to list the history events of a business entity, or of a view of one.
 */
public interface ListHistoryEvents extends CsRequest {

    ListHistoryEventsParameters getParameters();

    void setParameters(ListHistoryEventsParameters value);
}
