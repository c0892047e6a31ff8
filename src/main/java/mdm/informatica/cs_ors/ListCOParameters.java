package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

/**
 * The parameters of a ListCO request.
 */
public interface ListCOParameters {

    CoFilter getCoFilter();

    void setCoFilter(CoFilter value);

    boolean isReadSystemFields();

    void setReadSystemFields(boolean value);
}
