/*
 * Typed access to a MatchCO reply: the page of matched entities under the SDO property "object".
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.MatchedEntityPager;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the MatchCOReturn type.
 */
public class MatchCOReturnImpl extends SDODataObject implements MatchCOReturn {

    @Override
    public MatchedEntityPager getObject() {
        // Null while unset; the cast requires a MatchedEntityPager.
        return (MatchedEntityPager) getDataObject("object");
    }

    @Override
    public void setObject(MatchedEntityPager value) {
        set("object", value);
    }
}
