package com.quanotro.mrm.repository.beans.schema;

/**
 * A field of a business entity node, of a CO or of a view.
 */
public interface BEField {

    String getName();

    String getLabel();

    /**
     * @return the field's metadata, its type and flags, as the repository gives them
     */
    BEFieldMeta getMetadata(MrmRepository mrmRepository);

    /**
     * @return the CO field that holds the field's data
     */
    COField getCoField();
}
