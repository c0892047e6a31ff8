package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.SmartSearchPager;

/**
 * The reply to a QueryCO request: the page of records.
 */
public interface QueryCOReturn {

    SmartSearchPager getObject();

    void setObject(SmartSearchPager value);
}
