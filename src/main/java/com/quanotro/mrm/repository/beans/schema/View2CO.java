package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.View2COElement;

/**
 * The mapping of a view back into its CO.
 */
public class View2CO extends CVMapping<View2COElement> {

    private static final long serialVersionUID = 1L;

    public View2CO() {
        super(new View2COElement());
    }

    public String getView() {
        return getDataObject().getView();
    }
}
