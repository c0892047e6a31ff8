package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.api.ForeignKey;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.versioning.VersionPeriod;
import com.valmeto.mdm.versioning.VersionPeriodList;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.util.UberUtil;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Processor to made necessary adjustments in case if versioning is ON.
 */
class DeleteVersioningProcessor {
	/**
	 * The logger is named after the class returned by UberUtil.getThisClass().
	 */
	static Logger log = Logger.getLogger(UberUtil.getThisClass());
	
	/**
	 * Keyed by (system, source key). There is one version list per key that still has at least one
	 * survived xref.
	 */
	private Map<VersionKey, VersionPeriodList> surviversMap = new HashMap<VersionKey, VersionPeriodList>();
	/**
	 * Holds keys of deleted xrefs that no survived xref shares, so the whole version chain for
	 * that key goes away.
	 */
	private Set<VersionKey> deletedSet = new HashSet<VersionKey>();
	/**
	 * Maps a deleted xref's rowid to the survived xref its children are repointed to. Deleted
	 * xrefs with no match have no entry.
	 */
	private Map<Long, XrefRow> repointMap = new HashMap<Long, XrefRow>();
	
	/**
	 * init() - should be called after workspace initialization, 
	 * but before workspace updates
	 * - initializes internal data structures (surviversMap and deletedSet) 
	 * - finds repoint candidate for each deleted xref
	 * @param ws delete workspace
	 */
	public void init(DeleteWorkspace ws) {
		
		log.debug("Initializing data structures for versioning support");
		Collection<XrefRow> survivedXrefs = ws.xrefsSurvived.values();
		for (XrefRow xref : survivedXrefs) {
			// Only the first survived xref of each (system, source key) builds the list. Every
			// survived xref is handed to it through a dummy row, along with this key's system and
			// source key.
			VersionKey versionKey = new VersionKey(xref.getRowidSystem(), (String)xref.getSourceKey());
			if (!surviversMap.containsKey(versionKey)) {
				BaseObjectRow dummyBo = new BaseObjectRow();
				dummyBo.setXrefRows(new ArrayList<XrefRow>(survivedXrefs));
				VersionPeriodList xrefVersions = new VersionPeriodList(dummyBo, versionKey.rowidSystem, versionKey.sourceKey);
				surviversMap.put(versionKey, xrefVersions);
			}
		}

		// This must run after the survivor loop, because both the deleted-set test and setRepoint
		// read surviversMap.
		for (XrefRow xref : ws.xrefsToDelete.values()) {
			// put xref's version to 'deleted' list if corresponding survived version is not exists
			VersionKey versionKey = new VersionKey(xref.getRowidSystem(), (String)xref.getSourceKey());
			if (!surviversMap.containsKey(versionKey)) {
				deletedSet.add(versionKey);
			}
			// This is called for every deleted xref, including those already put in deletedSet.
			setRepoint(xref);
		}
		
	}
	
	/**
	 * The method verifies if delete workspace is valid from versioning
	 * point of view. If workspace produces any "hole" in version timeline - SipRuntimeException will be thrown.
	 */
	public void checkGaps() {
		log.debug("Checking gaps in ACTIVE periods caused by version delete");
		for(VersionPeriodList xrefVersions : surviversMap.values()) {
			List<XrefRow> activeXrefList = xrefVersions.get(HubStateIndicator.ACTIVE);
			// With fewer than two ACTIVE versions there are no adjacent periods to compare.
			if (activeXrefList != null && activeXrefList.size() > 1) {
				VersionPeriod.sortXrefVersions(activeXrefList);
				// The list is sorted first, so each period is checked only against its next
				// neighbour. The first gap found aborts the delete.
				for(int i = 0; i < activeXrefList.size() - 1; i++) {
					VersionPeriod p = VersionPeriod.getPeriod(activeXrefList.get(i));
					if (p.isGap(activeXrefList.get(i+1)))
						throw new SipRuntimeException("SIP-14413");
				}
			}
		}
	}

	/**
	 * Check if an xref are allowed for repointing children
	 * @param deletedXref xref to delete
	 * @return true if a repoint target exists for the xref
	 */
	public boolean isRepoinAllowed(XrefRow deletedXref) {
		return repointMap.containsKey(deletedXref.getRowidXrefAsLong());
	}

	/**
	 * Setting xref for repointing 
	 * @param deletedXref xref to delete
	 */
	private void setRepoint(XrefRow deletedXref) {

		VersionKey versionKey = new VersionKey(deletedXref.getRowidSystem(), (String)deletedXref.getSourceKey());
		VersionPeriodList xrefVersions = surviversMap.get(versionKey);
		if (xrefVersions != null) {
			HubStateIndicator hsi = MetaDataUtils.getHubStateIndicator(deletedXref.getHubStateIndicator());
			List<XrefRow> versionList = xrefVersions.get(hsi);
			// A target must share system, source key, hub state indicator and ORIG_ROWID_OBJECT.
			// If several match, the last one in the list wins.
			if (versionList != null && !versionList.isEmpty())
				for(XrefRow repoint : versionList) {
					if (repoint.getOrigRowidObject().equals(deletedXref.getOrigRowidObject()))
						repointMap.put(deletedXref.getRowidXrefAsLong(), repoint);
				}
		}
	}
	
	/**
	 * Adds repoint statements for children of deleted xrefs to the sql cache
	 * @param childrenForeignKeys
	 * @param xrefsToDelete
	 * @param sqlCache
	 */
	public void doRepoint(List<ForeignKey> childrenForeignKeys, Collection<XrefRow> xrefsToDelete, DeleteSqlCache sqlCache) {
		for(XrefRow xref : xrefsToDelete) {
			XrefRow repointTarget = repointMap.get(xref.getRowidXrefAsLong());
			// Deleted xrefs without a repoint target leave their children untouched here.
			if (null == repointTarget)
				continue;

			for(ForeignKey foreignKey : childrenForeignKeys) {
				Object oldValue = xref.get(foreignKey.getParentXrefColumnName());
				Object newValue = repointTarget.get(foreignKey.getParentXrefColumnName());
				// If the parent column already holds the same value in both versions, no child
				// update is queued.
				if (!UberUtil.safeEqual(oldValue, newValue)) {
					log.debug("Add to sql cache. Repointing children to another xref version");
					sqlCache.repointChildren.setRepoint(foreignKey.getChildBoTableName(), foreignKey.getChildColumnName(), oldValue, newValue);
				}
			}
			
		}
		
	}
	
	static class VersionKey {
		String rowidSystem;
		String sourceKey;
		
		VersionKey(String aRowidSystem, String aSourceKey) {
			rowidSystem = aRowidSystem; 
			sourceKey = aSourceKey;
		}
		
		@Override
		public int hashCode() {
			// Null fields hash as 0, matching equals, which treats two nulls as equal.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((rowidSystem == null) ? 0 : rowidSystem.hashCode());
			result = prime * result
					+ ((sourceKey == null) ? 0 : sourceKey.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			VersionKey other = (VersionKey) obj;
			if (rowidSystem == null) {
				if (other.rowidSystem != null)
					return false;
			} else if (!rowidSystem.equals(other.rowidSystem))
				return false;
			if (sourceKey == null) {
				if (other.sourceKey != null)
					return false;
			} else if (!sourceKey.equals(other.sourceKey))
				return false;
			return true;
		}
	}
	
}
