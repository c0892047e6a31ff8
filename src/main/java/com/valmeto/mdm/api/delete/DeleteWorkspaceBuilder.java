package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.util.ChildrenFksProcessor;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sif.server.SifPerformanceLogger;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Builds deala workspace for delete process
 */
public class DeleteWorkspaceBuilder {
	
	static Logger log = Logger.getLogger(DeleteWorkspaceBuilder.class);

	public static DeleteWorkspace buildWorkspace(Deala deala,
			DeleteMetaData metaData, DeleteInput input) throws SQLException {
		// init performance logger
		SifPerformanceLogger perfLog = new SifPerformanceLogger("quanotro.performance.delete.DeleteWorkspaceBuilder");
		perfLog.start();
		if (log.isDebugEnabled()) {
			log.debug("Building workspace for Delete");
			log.debug(input);
		}
		
		DeleteWorkspace ws = new DeleteWorkspace();
		
		// A null or empty list returns a bare workspace, before cascade, task, foreign key and
		// automerge setup run.
		if (null == input.deleteList || input.deleteList.isEmpty()) {
			log.warn("Empty list of Xrefs to delete");
			return ws;
		}
		
		// every xref to delete must belong to the current bo
		for(XrefRow xref : input.deleteList) {
			// One foreign xref rejects the whole request before any workspace state is set.
			if (!xref.getRowidObject().equals(input.bo.getRowidObject())) {		
				throw new SipRuntimeException("SIP-14515", 
						new Object[]{xref.getRowidXrefAsLong(), xref.getRowidObject().toString(), input.bo.getRowidObject().toString()}, null);
			}
		}

		// init bo and xref collections
		ws.currentBo = input.bo;
		initXrefCollections(ws, input);

		// Order matters here. Edit xrefs are moved first, then the root is chosen from the
		// remaining survivors. Survivor ORIG_ROWID_OBJECTs and version data are collected only
		// from that final survived set.
		if (!ws.isBoDelete()) {

			appendEditXref(ws); // check if all survived xrefs are "edit" xrefs and move them to to-delete map

			checkRootDelete(ws); // check if root xref is among to-delete xref and try to change root

			initSurvivers(ws);

			if (metaData.m_versioned) {
				ws.versioningProcessor.init(ws);
			}
		}
		
		// check bo is set to automerge
		log.debug("Check Bo status in MTCH table");
		// This runs for whole-object and partial deletes alike.
		ws.boSetToAutomerge = BaseObjectQueries.isBoSetToAutomerge(deala, input.bo); 


		// Cascade processing
		metaData.cascadeProcessor.process(deala, input, ws);
		
		// task metadata & initialization
		ws.taskProcessor.init(deala, metaData, ws, input.interactionId);

		// parent foreign key cache
		ws.foreignKeyToParentLookup = new ForeignKeyLookup(deala, 
				metaData.parentForeignKeyMap, input.bo);
		
		log.debug("collect old values of foreign keys");
		ws.foreignKeyValues = ChildrenFksProcessor.getParentValuesForChildFks(input.bo,
				metaData.childrenForeignKeys);

		log.debug("Finish building workspace for Delete");
		
		// log performance time
		perfLog.debugTotalTime();

		return ws;
	}


	void doLock() {
		// todo: implement
	}
	
	static void initXrefCollections(DeleteWorkspace ws, DeleteInput input) {

		// Every xref of the object starts as survived. The ones being deleted are then moved out.
		for(XrefRow xref : input.bo.getXrefRows()) {
			ws.xrefsSurvived.put(xref.getRowidXrefAsLong(), xref);
		}
		
		for(XrefRow xref : input.deleteList) {
			Long rowidXref = xref.getRowidXrefAsLong();
			// An xref absent from the object is still queued for delete, with only a warning.
			// Repeated rowids collapse to one entry.
			ws.xrefsToDelete.put(rowidXref, xref);
			
			if (ws.xrefsSurvived.containsKey(rowidXref)) {
				ws.xrefsSurvived.remove(rowidXref);
			}
			else {
				log.warn(String.format("Xref to delete [%d] doesn't exist in Bo", xref.getRowidXrefAsLong()));
			}
		}

	}


	/**
	 * If all survived xrefs have "edit" HSI,
	 * this code moves them to to-delete map,
	 * thus ws.isBoDelete method returns TRUE 
	 * @param ws
	 */
	static void appendEditXref(DeleteWorkspace ws) {
		// check if there is at least one "normal" survived xref
		for (XrefRow xref : ws.xrefsSurvived.values()) {
			// The first non-edit survivor stops the move. With no survivors, the loop below has
			// nothing to move.
			if (xref.isFromConsoleEdit() == false) {
				return; // It's a normal (not an console edit) xref
			}
		}

		log.debug("All survived xrefs are \"edit\" records, so move them from survived to to-delete map");
		// otherwise, all xrefs are "edit" xrefs => move them to to-delete
		Iterator<Map.Entry<Long,XrefRow>> surviversIterator = ws.xrefsSurvived.entrySet().iterator();
		while (surviversIterator.hasNext()) {
			Map.Entry<Long,XrefRow> xrefEntry = surviversIterator.next();
			ws.xrefsToDelete.put(xrefEntry.getKey(), xrefEntry.getValue());
			surviversIterator.remove();
		}
	}
	
	static void checkRootDelete(DeleteWorkspace ws) {
		// check deletion of the ROOT xref (xref with the same ORIG_ROWID_OBJECT)
		log.debug("Checking root xref delete");
		for(XrefRow xref : ws.xrefsToDelete.values()) {
			// Only the first root xref found is handled, because every branch below returns.
			if (xref.getOrigRowidObject().equals(xref.getRowidObject())) {
				// root xref is going to be deleted
				if (log.isDebugEnabled()) log.debug(
						String.format("Root xref [%s] is going to be deleted (ORIG_ROWID_OBJECT=[%s])", 
								xref.getRowidXrefAsLong(), xref.getOrigRowidObject()));
				String oldRootRowidObject = (String)xref.getOrigRowidObject();
				
				// iterate over survivers 
				String newRoot = null;
				for(XrefRow survivedXref : ws.xrefsSurvived.values()) {
					String origRowidObject = (String)survivedXref.getOrigRowidObject();
					// A survivor with the old root's ORIG_ROWID_OBJECT keeps the root, so
					// newRootRowidObject is left unset.
					if (origRowidObject.equals(oldRootRowidObject)) {
						// can't change root because survived xref with the same ORIG_ROWID_OBJECT exists
						// it's versioning or edit request
						log.debug("Root is survived (versioning or pairing)");
						return;
					}
					else {
						// keep the smallest ORIG_ROWID_OBJECT as the new root candidate
						if (null == newRoot || newRoot.compareTo(origRowidObject) > 0)
							newRoot = origRowidObject;
					}
				}
				// now newRoot holds the minimal ORIG_ROWID_OBJECT of the survivers
				
				ws.newRootRowidObject = newRoot;
				if (log.isDebugEnabled()) {
					log.debug(String.format("The new root found is [%s]", newRoot));
				}
				
				return; // break the loop over xrefs to delete
				
			}
		}
		
	}

	/**
	 * Collects ORIG_ROWID_OBJECT values of the survived xrefs
	 * @param ws
	 */
	static void initSurvivers(DeleteWorkspace ws) {
		for(XrefRow xref : ws.xrefsSurvived.values()) {
			ws.origRovidsSurvived.add(xref.getOrigRowidObject());
		}
	}

}
