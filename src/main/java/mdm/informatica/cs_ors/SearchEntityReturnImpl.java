/*
 * Typed access to a SearchEntity reply: the page of hits under the SDO property "object".
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.SmartSearchPager;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the SearchEntityReturn type.
 */
public class SearchEntityReturnImpl extends SDODataObject implements SearchEntityReturn {

    @Override
    public SmartSearchPager getObject() {
        // Null while unset; the cast requires a SmartSearchPager.
        return (SmartSearchPager) getDataObject("object");
    }

    @Override
    public void setObject(SmartSearchPager value) {
        set("object", value);
    }
}
