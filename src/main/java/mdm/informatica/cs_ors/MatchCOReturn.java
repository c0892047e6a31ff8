package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.MatchedEntityPager;

/**
 * The reply to a MatchCO request: the page of matched entities.
 */
public interface MatchCOReturn {

    MatchedEntityPager getObject();

    void setObject(MatchedEntityPager value);
}
