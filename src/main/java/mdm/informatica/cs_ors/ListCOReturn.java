package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.BaseObjectPager;

/**
 * The reply to a ListCO request: the page of records.
 */
public interface ListCOReturn {

    BaseObjectPager getObject();

    void setObject(BaseObjectPager value);
}
