package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ChildElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A child node of a composite object, held by the node above it.
 */
public class COChild extends COSimple<ChildElement, COSimple<?, ?>> implements COConstrained,
        COComposite<ChildElement, COSimple<?, ?>> {

    private static final long serialVersionUID = 1L;

    public COChild() {
        this(new ChildElement());
    }

    public COChild(ChildElement dataObject) {
        super(dataObject);
    }

    /**
     * The parent node's uid with a Children segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Children",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_NODE;
    }

    @Override
    public boolean isMany() {
        return getDataObject().isMany();
    }

    @Override
    public String getConstraint() {
        return getDataObject().getConstraint();
    }

    /**
     * @return this node, whose own base object the constraint joins to its parent's
     */
    @Override
    public COSimple<?, ?> getConstrainedObject() {
        return this;
    }
}
