package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The element of a CO root.
 */
public class CoRootImpl extends SimpleImpl<CORoot> {

    public CoRootImpl(CORoot delegate, MrmRepository mrmRepository) {
        super(delegate, mrmRepository);
    }
}
