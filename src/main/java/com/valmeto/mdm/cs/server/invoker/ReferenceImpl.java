package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The element of a reference of a CO node: it reads the hub object and fields of the CO object
 * the reference names, under the reference's own name and path.
 */
public class ReferenceImpl extends SimpleImpl<COSimple<?, ?>> {

    private final COReference<?, ?> coReference;

    public ReferenceImpl(COReference<?, ?> coReference, MrmRepository mrmRepository) {
        super(coReference.getReferencedObject(), mrmRepository);
        this.coReference = coReference;
    }

    public COReference<?, ?> getCoReference() {
        return coReference;
    }

    @Override
    public String getName() {
        return coReference.getName();
    }

    @Override
    public String getFullName() {
        return coReference.getQuanotroObjectName(getMrmRepository()).replace('|', '.');
    }
}
