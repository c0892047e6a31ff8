package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COLookup;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The element of a lookup object of the CO config.
 */
public class LookupImpl extends SimpleImpl<COLookup> implements Lookup {

    public LookupImpl(COLookup delegate, MrmRepository mrmRepository) {
        super(delegate, mrmRepository);
    }
}
