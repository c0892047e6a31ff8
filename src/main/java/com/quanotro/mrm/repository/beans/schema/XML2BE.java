package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.XML2BEElement;

/**
 * The mapping of an XML document into a business entity.
 */
public class XML2BE extends CVMapping<XML2BEElement> {

    private static final long serialVersionUID = 1L;

    public XML2BE() {
        super(new XML2BEElement());
    }

    /**
     * @return the name of the business entity the mapping reads or writes
     */
    public String getBeName() {
        return getDataObject().getBeName();
    }
}
