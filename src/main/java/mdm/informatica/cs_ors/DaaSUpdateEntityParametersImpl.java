/*
 * Keeps the name of the XML-to-BE transformation in the SDO property "xml2be" and reads it back
 * through getString.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the DaaSUpdateEntityParameters type.
 */
public class DaaSUpdateEntityParametersImpl extends SDODataObject implements DaaSUpdateEntityParameters {

    @Override
    public String getXml2be() {
        return getString("xml2be");
    }

    @Override
    public void setXml2be(String value) {
        set("xml2be", value);
    }
}
