package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.Collection;

/**
 * The element of a relationship of the CO config, a network or a hierarchy relationship.
 */
public class RelationshipImpl extends SimpleImpl<CORelationship<?>> implements Relationship {

    public RelationshipImpl(CORelationship<?> delegate, MrmRepository mrmRepository) {
        super(delegate, mrmRepository);
    }

    @Override
    public Collection<Constrained> getChildren() {
        return ConstrainedElements.children(getDelegate(), getMrmRepository());
    }
}
