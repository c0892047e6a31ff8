/*
 * Keeps the process id and interaction id returned by a write as two string properties of one SDO
 * data object, each getter and setter sharing one property name.
 */
package mdm.informatica.cs_ors;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the WriteEntityReturnParameters type.
 */
public class WriteEntityReturnParametersImpl extends SDODataObject implements WriteEntityReturnParameters {

    @Override
    public String getProcessId() {
        return getString("processId");
    }

    @Override
    public void setProcessId(String value) {
        set("processId", value);
    }

    @Override
    public String getInteractionId() {
        return getString("interactionId");
    }

    @Override
    public void setInteractionId(String value) {
        set("interactionId", value);
    }
}
