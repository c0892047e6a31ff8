/*
 * Typed access to a QueryCO reply: the page of records under the SDO property "object".
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.SmartSearchPager;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the QueryCOReturn type.
 */
public class QueryCOReturnImpl extends SDODataObject implements QueryCOReturn {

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
