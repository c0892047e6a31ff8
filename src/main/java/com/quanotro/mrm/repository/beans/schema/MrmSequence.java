/*
 * Holds one key sequence of the repository as a serializable bean; the sequence's data access
 * object is set and read back unchanged through the two accessors, with no other logic.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposSequenceDataAccessObject;

import java.io.Serializable;

/**
 * A key sequence of the repository.
 */
public class MrmSequence implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReposSequenceDataAccessObject sequence;

    public ReposSequenceDataAccessObject getSequence() {
        return sequence;
    }

    public void setSequence(ReposSequenceDataAccessObject sequence) {
        this.sequence = sequence;
    }
}
