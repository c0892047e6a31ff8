package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.SmartSearchPager;

/**
 * The reply to a SearchEntity request: the page of hits.
 */
public interface SearchEntityReturn {

    SmartSearchPager getObject();

    void setObject(SmartSearchPager value);
}
