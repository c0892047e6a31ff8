package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.Collection;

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
}
