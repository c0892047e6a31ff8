package com.quanotro.mrm.repository.beans.schema;

/**
 * A reference from a CO node to a record of another CO object, a lookup or a root, joined by its
 * constraint.
 *
 * @param <E> the JAXB element of the reference
 * @param <P> the type of the holding object
 */
public interface COReference<E, P extends HubObject> extends COConstrained {

    String getName();

    String getQuanotroObjectName(MrmRepository repository);

    /**
     * @return the CO object the reference names, or null when the CO config has none of the name
     */
    COSimple<?, ?> getReferencedObject();
}
