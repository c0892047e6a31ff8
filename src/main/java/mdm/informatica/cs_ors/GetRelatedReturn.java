package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.RelatedEntityPager;

/**
 * The reply to a GetRelated request: the page of related entities.
 */
public interface GetRelatedReturn {

    RelatedEntityPager getObject();

    void setObject(RelatedEntityPager value);
}
