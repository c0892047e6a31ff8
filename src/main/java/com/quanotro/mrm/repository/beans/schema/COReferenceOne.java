package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A reference from a CO node to one record of another CO object, joined by a constraint. As a node
 * of its CO node it has no fields and no child nodes of its own.
 */
public class COReferenceOne extends AbstractFilterable<ReferenceOneElement, COSimple<?, ?>>
        implements COReference<ReferenceOneElement, COSimple<?, ?>>, BENode {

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

    public String getLabel() {
        return getDataObject().getLabel();
    }

    @Override
    public List<BEField> getFields() {
        return Collections.emptyList();
    }

    @Override
    public List<BENode> getChildNodes() {
        return Collections.emptyList();
    }

    @Override
    public boolean isMany() {
        return false;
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

    @Override
    public String getConstraint() {
        return getDataObject().getConstraint();
    }

    public void setConstraint(String constraint) {
        getDataObject().setConstraint(constraint);
    }

    /**
     * @return the name of the CO object the reference names
     */
    public String getObject() {
        return getDataObject().getObject();
    }

    public void setObject(String object) {
        getDataObject().setObject(object);
    }

    /**
     * @return the CO root, or else the lookup, of the CO config named by the reference's object;
     *         null when the reference is not held in a CO config or names nothing there
     */
    @Override
    public COSimple<?, ?> getConstrainedObject() {
        Object holder = getParent();
        while (holder instanceof XmlObject) {
            holder = ((XmlObject<?, ?>) holder).getParent();
        }
        if (!(holder instanceof COConfig)) {
            return null;
        }
        COConfig config = (COConfig) holder;
        String object = getDataObject().getObject();
        Collection<CORoot> roots = config.findCoRootsByName(object);
        if (!roots.isEmpty()) {
            return roots.iterator().next();
        }
        Collection<COLookup> lookups = config.findCoLookupsByName(object);
        return lookups.isEmpty() ? null : lookups.iterator().next();
    }

    /**
     * @return the CO object the reference names
     * @see #getConstrainedObject()
     */
    public COSimple<?, ?> getReferencedObject() {
        return getConstrainedObject();
    }
}
