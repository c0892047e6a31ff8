package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.LookupElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A lookup object of the CO config: a node with fields and no child nodes.
 */
public class COLookup extends COSimple<LookupElement, COConfig> {

    private static final long serialVersionUID = 1L;

    public COLookup() {
        this(new LookupElement());
    }

    public COLookup(LookupElement dataObject) {
        super(dataObject);
    }

    /**
     * The config's uid with a Lookups segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Lookups",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_LOOKUP;
    }
}
