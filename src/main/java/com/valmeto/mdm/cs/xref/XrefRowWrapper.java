package com.valmeto.mdm.cs.xref;

import com.valmeto.mdm.boc.XrefRow;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.Objects;

/**
 * A cross-reference row compared by its id: its source and its hub state, so that the active and the
 * pending row of one source are two, and two copies of one row are one.
 */
public class XrefRowWrapper {

    private final XrefRow xref;

    private final Id id;

    public XrefRowWrapper(XrefRow xref) {
        this.xref = xref;
        this.id = new Id(new XrefSourceId(xref.getRowidSystem(), xref.getSourceKey()),
                HubStateIndicator.getState(xref.getHubStateIndicator()));
    }

    public XrefRow getXref() {
        return xref;
    }

    public Id getId() {
        return id;
    }

    public boolean isActive() {
        return id.getState().isActive();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XrefRowWrapper && id.equals(((XrefRowWrapper) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * The id of a row: its source and its hub state.
     */
    public static final class Id {

        private final XrefSourceId xrefSourceId;

        private final HubStateIndicator state;

        Id(XrefSourceId xrefSourceId, HubStateIndicator state) {
            this.xrefSourceId = xrefSourceId;
            this.state = state;
        }

        public XrefSourceId getXrefSourceId() {
            return xrefSourceId;
        }

        public HubStateIndicator getState() {
            return state;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Id && xrefSourceId.equals(((Id) o).xrefSourceId) && state == ((Id) o).state;
        }

        @Override
        public int hashCode() {
            return Objects.hash(xrefSourceId, state);
        }
    }
}
