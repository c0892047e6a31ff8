/*
 * Names the event to fetch: the business entity by its key, the event by its id, and a CO filter
 * alongside them.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;

/**
 * The parameters of a GetEventDetails request.
 */
public interface GetEventDetailsParameters {

    BusinessEntityKey getBusinessEntityKey();

    void setBusinessEntityKey(BusinessEntityKey value);

    String getEventId();

    void setEventId(String value);

    CoFilter getCoFilter();

    void setCoFilter(CoFilter value);
}
