package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;

/**
 * A pending control row of a base object record (_PCTL): the control values of the record's
 * pending changes, with the interaction that made them.
 */
public class PctlRow extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public PctlRow() {
        super("ROWID_OBJECT");
    }

    /**
     * @return the interaction that made the pending changes, or null
     */
    public Long getInteractionId() {
        return getLong("INTERACTION_ID");
    }
}
