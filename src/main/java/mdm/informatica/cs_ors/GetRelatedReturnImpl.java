/*
 * Holds the page of related entities in the SDO property "object". The getter casts what
 * getDataObject returns to RelatedEntityPager and passes null through.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.RelatedEntityPager;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the GetRelatedReturn type.
 */
public class GetRelatedReturnImpl extends SDODataObject implements GetRelatedReturn {

    @Override
    public RelatedEntityPager getObject() {
        return (RelatedEntityPager) getDataObject("object");
    }

    @Override
    public void setObject(RelatedEntityPager value) {
        set("object", value);
    }
}
