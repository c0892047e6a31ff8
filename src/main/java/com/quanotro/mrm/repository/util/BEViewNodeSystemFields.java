package com.quanotro.mrm.repository.util;

import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The system fields of view nodes.
 */
public final class BEViewNodeSystemFields {

    private BEViewNodeSystemFields() {
    }

    /**
     * The row id of a node that a view node holds without naming it: the CO field that holds it,
     * under the node it belongs to.
     */
    public static class ImplicitRowIdField implements BEField {

        private final BENode parent;

        private final COField coField;

        public ImplicitRowIdField(BENode parent, COField coField) {
            this.parent = parent;
            this.coField = coField;
        }

        public BENode getParent() {
            return parent;
        }

        @Override
        public String getName() {
            return coField.getName();
        }

        @Override
        public String getLabel() {
            return coField.getLabel();
        }

        @Override
        public BEFieldMeta getMetadata(MrmRepository mrmRepository) {
            return coField.getMetadata(mrmRepository);
        }

        @Override
        public COField getCoField() {
            return coField;
        }
    }
}
