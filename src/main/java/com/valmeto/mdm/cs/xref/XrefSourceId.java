/*
 * Keeps a row's system and source key as trimmed text, so equality, hashing and the text form all
 * use trimmed values; XrefRowWrapper builds one per row to compare ids.
 */
package com.valmeto.mdm.cs.xref;

import com.quanotro.mrm.repository.util.UberUtil;

import java.util.Objects;

/**
 * The source a cross-reference row comes from: its system and source key, compared without padding
 * blanks.
 */
public final class XrefSourceId {

    private final String rowidSystem;

    private final String sourceKey;

    public XrefSourceId(Object rowidSystem, Object sourceKey) {
        // Any object becomes text and is trimmed, so a padded value "S1  " equals "S1"; null stays
        // null.
        this.rowidSystem = rowidSystem == null ? null : rowidSystem.toString().trim();
        this.sourceKey = sourceKey == null ? null : sourceKey.toString().trim();
    }

    public String getRowidSystem() {
        return rowidSystem;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets two null keys match.
        return o instanceof XrefSourceId && Objects.equals(rowidSystem, ((XrefSourceId) o).rowidSystem)
                && Objects.equals(sourceKey, ((XrefSourceId) o).sourceKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowidSystem, sourceKey);
    }

    @Override
    public String toString() {
        return rowidSystem + "/" + sourceKey;
    }
}
