package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.bvt.TrustWinner;

import java.util.List;

/**
 * Computes the winning values of a record from its cross-reference rows.
 */
public interface BvtCalculator {

    List<TrustWinner> calculateTrustWinners(List<XrefRow> xrefs);
}
