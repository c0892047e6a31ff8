package com.quanotro.sif.message;

/**
 * The unit of the time a trust takes to decay, by the code the trust settings store.
 */
public enum TrustTimeUnit {
    D, W, M, Y
}
