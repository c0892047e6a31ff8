package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COChild;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The element of a child node of a CO.
 */
public class ChildImpl extends SimpleImpl<COChild> {

    public ChildImpl(COChild delegate, MrmRepository mrmRepository) {
        super(delegate, mrmRepository);
    }
}
