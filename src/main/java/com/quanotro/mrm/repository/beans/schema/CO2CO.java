package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CO2COElement;

/**
 * The mapping of a CO into another CO.
 */
public class CO2CO extends CVMapping<CO2COElement> {

    private static final long serialVersionUID = 1L;

    public CO2CO() {
        super(new CO2COElement());
    }

    public String getCo() {
        return getDataObject().getCo();
    }
}
