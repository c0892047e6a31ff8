package com.quanotro.mrm.repository.beans.schema;

/**
 * A CO item joined to the node above it through a foreign key, its constraint.
 */
public interface COConstrained {

    /**
     * @return the repository name of the foreign key that joins the item
     */
    String getConstraint();

    /**
     * @return the CO node whose base object the constraint joins
     */
    COSimple<?, ?> getConstrainedObject();

    /**
     * @return the repository's foreign key of the constraint, or null when it has none
     */
    default MrmForeignKey findConstraint(MrmRepository repository) {
        return repository.findForeignKeyByQuanotroObjectName(getConstraint());
    }
}
