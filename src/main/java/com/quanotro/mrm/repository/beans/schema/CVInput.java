package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVInputElement;

/**
 * An input of a transformation of the transformation config.
 */
public class CVInput extends CVInOut<CVInputElement> {

    private static final long serialVersionUID = 1L;

    public CVInput(CVInputElement dataObject) {
        super(dataObject);
    }

    @Override
    protected String getUidSegment() {
        return "Inputs";
    }
}
