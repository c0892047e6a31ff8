package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A reference from a CO node to one record of another CO object, joined by a constraint.
 */
public class COReferenceOne extends AbstractFilterable<ReferenceOneElement, COSimple<?, ?>> {

    private static final long serialVersionUID = 1L;

    public COReferenceOne() {
        this(new ReferenceOneElement());
    }

    public COReferenceOne(ReferenceOneElement dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * The parent node's uid with a References segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "References",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_REFERENCE_ONE;
    }
}
