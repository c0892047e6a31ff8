/*
 * Typed access to a ListCO reply: the page of records lives in the SDO property "object" and is
 * read and written by that name.
 */
package mdm.informatica.cs_ors;

import com.valmeto.mdm.sdo.co.base.BaseObjectPager;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ListCOReturn type.
 */
public class ListCOReturnImpl extends SDODataObject implements ListCOReturn {

    @Override
    public BaseObjectPager getObject() {
        // Null while "object" is unset; the cast fails unless the stored value is a
        // BaseObjectPager.
        return (BaseObjectPager) getDataObject("object");
    }

    @Override
    public void setObject(BaseObjectPager value) {
        set("object", value);
    }
}
