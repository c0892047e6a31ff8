package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CO2ViewElement;

/**
 * The mapping of a CO into one of its views.
 */
public class CO2View extends CVMapping<CO2ViewElement> {

    private static final long serialVersionUID = 1L;

    public CO2View() {
        super(new CO2ViewElement());
    }

    public String getView() {
        return getDataObject().getView();
    }
}
