/*
 * Groups trimmed rowids by node full name, so a match row can be tested for whether both of its
 * rowids belong to that node's set.
 */
package com.valmeto.mdm.cs.steps.delete;

import com.valmeto.mdm.boc.MatchRow;
import com.valmeto.mdm.cs.steps.BEPath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class MapOfNodeNameToRowids {
	
	private final Map<String, Set<String>> nodeNameMap = new HashMap<String, Set<String>>();
	
	void put(BEPath.KeyModelPair keyModelPair) {
		String nodeName = keyModelPair.getModel().getFullName();
		Set<String> rowidSet = this.nodeNameMap.get(nodeName);
		if(rowidSet == null) {
			rowidSet = new HashSet<String>();
			this.nodeNameMap.put(nodeName, rowidSet);
		}
		// Trimming here and in the lookup lets padded rowids compare equal; the set ignores
		// repeats.
		String rowid = keyModelPair.getKey().getRowid().trim();
		rowidSet.add(rowid);
	}
	
	/**
	 * The node must already have been added by put; otherwise get returns null and the call throws
	 * NullPointerException. Both rowids must be present: with set {A,B}, a row A→B gives true,
	 * while A→C gives false.
	 */
	boolean matchRowReferencesRowidsInTheMap(BEPath.KeyModelPair keyModelPair, MatchRow matchRow) {
		String nodeName = keyModelPair.getModel().getFullName();
		
		boolean rowid1 = this.nodeNameMap.get(nodeName).contains(matchRow.getString("ROWID_OBJECT").trim());

		boolean rowid2 = this.nodeNameMap.get(nodeName).contains(matchRow.getString("ROWID_OBJECT_MATCHED").trim());
		
		return rowid1 && rowid2;
	}
	
	/**
	 * Each node prints as "name: r1 r2 " on its own line, in hash order.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, Set<String>> typeEntry : this.nodeNameMap.entrySet()) {
			builder.append(typeEntry.getKey());
			builder.append(": ");
			Set<String> rowidMap = typeEntry.getValue();
			for(String rowid : rowidMap) {
				builder.append(rowid);
				builder.append(" ");
			}
			builder.append("\n");
		}
		return builder.toString();
	}
}
