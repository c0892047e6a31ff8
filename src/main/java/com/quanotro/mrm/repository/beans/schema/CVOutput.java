package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVOutputElement;

/**
 * An output of a transformation of the transformation config.
 */
public class CVOutput extends CVInOut<CVOutputElement> {

    private static final long serialVersionUID = 1L;

    public CVOutput(CVOutputElement dataObject) {
        super(dataObject);
    }

    @Override
    protected String getUidSegment() {
        return "Outputs";
    }
}
