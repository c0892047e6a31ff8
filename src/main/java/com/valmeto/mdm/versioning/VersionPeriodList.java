/*
 * Loads the cross-reference rows of one base object for one system and source key, and groups them
 * by hub state indicator. Callers can then fetch one group or the rows in a group that overlap a
 * given VersionPeriod.
 */
package com.valmeto.mdm.versioning;

import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VersionPeriodList {
	private HashMap<HubStateIndicator,List<XrefRow>> versionMap = new HashMap<HubStateIndicator, List<XrefRow>>(); 
	
	/**
	 * When sourceKey is null, the key of the first row from getSortedXrefRows is used. If there
	 * are no rows, it stays null.
	 */
	public VersionPeriodList (BaseObjectRow bo, String rowidSystem, String sourceKey) {
		if (sourceKey == null) {
			List<XrefRow> xrefs = bo.getSortedXrefRows(rowidSystem, null);
			if (!xrefs.isEmpty()) {
				sourceKey = (String) xrefs.get(0).getSourceKey();
			}
		}
		List<XrefRow> bySysXrefs = bo.findXrefsBySystem(rowidSystem, sourceKey);
		// partition XrefRow by hsi
		for (XrefRow xref : bySysXrefs) {
			HubStateIndicator hsi = MetaDataUtils.getHubStateIndicator(xref.getHubStateIndicator());
	 		List<XrefRow> xrefRows = versionMap.get(hsi);
	 		if (xrefRows == null) {
	 			xrefRows = new ArrayList<XrefRow>();
	 			versionMap.put(hsi, xrefRows);
	 		}
			xrefRows.add(xref);
		}
	}
	
	/**
	 * Returns null, not an empty list, for an indicator with no rows.
	 */
	public List<XrefRow> get(HubStateIndicator hsi) {
		return versionMap.get(hsi);
	}

	/**
	 * Unlike get, this returns an empty list when the indicator has no rows.
	 */
	public List<XrefRow> getOverlapped(VersionPeriod inputPeriod, HubStateIndicator aHsi) {
		List<XrefRow> overlapedXrefs = new ArrayList<XrefRow>();
		
		if (versionMap.get(aHsi) !=null ) {
			for (XrefRow xref : versionMap.get(aHsi)) {
				if (inputPeriod.isOverlapped(xref)) {
					overlapedXrefs.add(xref);
				}
			}
		}
		return overlapedXrefs;
	}
}
