package com.valmeto.mdm.util;

/**
 * The kinds of tables a batch job makes for its own run: LSSO, the driving table of a smart-search
 * load (the records to index, in blocks); LSST, the links of child records to their parents that
 * the driving table is built from.
 */
public enum TransientTableType {
    LSSO,
    LSST
}
