package com.quanotro.sif.message;

/**
 * The curve along which a trust decays from its maximum to its minimum.
 */
public enum TrustGraphType {
    LINEAR, SIMPLE_LINEAR, INCREMENTAL, SIMPLE_INCREMENTAL
}
