package com.valmeto.mdm.sdo.cs.base;

import java.util.List;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the StringList type.
 */
public class StringListImpl extends SDODataObject implements StringList {

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getString() {
        return getList("string");
    }
}
