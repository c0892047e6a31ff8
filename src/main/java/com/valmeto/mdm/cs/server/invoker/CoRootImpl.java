package com.valmeto.mdm.cs.server.invoker;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.Collection;

import javax.xml.namespace.QName;

/**
 * The element of a CO root.
 */
public class CoRootImpl extends SimpleImpl<CORoot> implements CoRoot {

    public CoRootImpl(CORoot delegate, MrmRepository mrmRepository) {
        super(delegate, mrmRepository);
    }

    @Override
    public Collection<Constrained> getChildren() {
        return ConstrainedElements.children(getDelegate(), getMrmRepository());
    }

    /**
     * @return the type of the root node, which holds its fields (Person.Root); the entity's own
     *         type, holding the root node, is named by the full name
     */
    @Override
    public QName getXmlType() {
        QName entityType = super.getXmlType();
        return new QName(entityType.getNamespaceURI(), entityType.getLocalPart() + CoSdoTypeHelper.ROOT_TYPE_SUFFIX);
    }
}
