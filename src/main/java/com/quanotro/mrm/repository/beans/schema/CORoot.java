package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.CoRootElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * The root node of a composite object, held by the CO config.
 */
public class CORoot extends COSimple<CoRootElement, COConfig> implements COComposite<CoRootElement, COConfig> {

    private static final long serialVersionUID = 1L;

    public CORoot() {
        this(new CoRootElement());
    }

    public CORoot(CoRootElement dataObject) {
        super(dataObject);
    }

    /**
     * The config's uid with a Composite Objects segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Composite Objects",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_ROOT;
    }
}
