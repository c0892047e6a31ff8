/*
 * Marks each record named in a delete request as deleted in the hub state of the processor's base
 * object, then runs a smart reindex once for the whole request. getRequestedResourceList and
 * process both store the request in the shared deleteRequest field, and smartReIndex later reads
 * that field. For each record key in order, process finds the rowid, runs an optional SMOS put,
 * fills in a missing system name and source key from an xref row, sets the hub state and records a
 * result. A failure on any record is logged and rethrown, which stops the whole request and skips
 * the reindex.
 */
package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ExecutionObjectPut;
import com.torsanor.cmx.server.datalayer.hierarchy.Hierarchy;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.system.ReposSystem;
import com.valmeto.mdm.api.BaseSifCallContext;
import com.valmeto.mdm.api.SifCallPostProcessorEvent;
import com.valmeto.mdm.api.delete.DeleteWorkspace;
import com.valmeto.mdm.api.delete.SmartReIndexAfterDelete;
import com.valmeto.mdm.api.hubstate.SetHubState;
import com.valmeto.mdm.api.loader.BaseObjectLoader;
import com.valmeto.mdm.api.loader.DataLoaderUtil;
import com.valmeto.mdm.api.put.Put;
import com.valmeto.mdm.backfill.BackfillUsageType;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.cs.steps.BESContext;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateModule;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.SecureResource;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordResult;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.DeleteRequest;
import com.quanotro.sif.message.mrm.DeleteResponse;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.PutResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.quanotro.sif.server.SifPerformanceLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Handles incoming DeleteRequest messages.
 */
public class DeleteProcessor extends RequestProcessorAdaptor {
	private static final Logger log = Logger.getLogger(DeleteProcessor.class);
	/**
	 * Timing sections are "Validate" and "Data". process calls start again after the validation
	 * lap, and the hierarchy SMOS path also logs its own lap and total.
	 */
	private SifPerformanceLogger perfLog = new SifPerformanceLogger("quanotro.performance.sif.Delete");

	public static final String DELETE_REQUEST = "DELETE";
	public static final String SET_HUB_STATE = "Set_hub_state";

	/**
	 * Shared between the security check, process and smartReIndex, so smartReIndex relies on
	 * process having assigned it first.
	 */
	protected DeleteRequest deleteRequest;

	protected HubStateIndicator currentState = null;
	protected HubStateIndicator incomingState = null;
	
	@Override
	public PrivilegeType getPrivilegeType() {
		return PrivilegeType.DELETE;
	}

	@Override
	protected List<SecureResource> getRequestedResourceList(QuanotroRequest request) {
		List<SecureResource> resourceList = new ArrayList<SecureResource>();
		boolean deleteBO = false;
		// Because this starts true, every non-null request asks for the xref resource, and the
		// loop below can only add the base-object resource.
		boolean deleteXref = true;
		// A null request requires no resources.
		if (request == null) {
			return resourceList;
		}

		deleteRequest = (DeleteRequest) request;
		if (deleteRequest.isDeleteBORecord()) {
			deleteBO = true;
		}
		if (deleteRequest.getRecordKeys() != null) {
			for (int i = 0; i < deleteRequest.getRecordKeys().size(); i++) {
				RecordKey key = deleteRequest.getRecordKeys().get(i);
				// Any key that carries a rowid makes the base-object resource required. For
				// example, the keys [source key only, rowid] require both resources.
				if (key.getRowid() != null) {
					deleteBO = true;
				} else if (key.getSourceKey() != null && key.getSystemName() != null) {
					deleteXref = true;
				}
				// With deleteXref already true, the loop stops at the first key that has a rowid.
				if (deleteBO && deleteXref) {
					break;
				}
			}
		}
		if (deleteBO) {
			String resourceUid = makeResourceUid(QuanotroObjectType.BASE_OBJECT.makeUid(table().baseObject()
					.getPhysicalName()));
			resourceList.add(new SecureResource(resourceUid));
		}
		if (deleteXref) {
			String resourceUid = makeResourceUid(QuanotroObjectType.XREF.makeUid(table().baseObject().getPhysicalName()));
			resourceList.add(new SecureResource(resourceUid));
		}
		return resourceList;
	}

	/**
	 * Processes a DeleteRequest for a base object and sets the hub state of each requested record to deleted.
	 */
	@Override
	public QuanotroResponse process(QuanotroRequest request) {

		perfLog.start();
		// Any other request type is rejected with SIP-14123 before any state is changed.
		if (!(request instanceof DeleteRequest)) {
			throw new SipRuntimeException("SIP-14123", getRequestName(), null, null);
		}

		deleteRequest = (DeleteRequest) request;
		assertStateManagementEnabled(table().baseObject(), deleteRequest.getQuanotroObjectUid());

		if (deleteRequest.isDeleteAsSMOS() && deleteRequest.isDeleteBORecord()) {
			// when the base object record is deleted, delete as SMOS is ignored
			deleteRequest.setDeleteAsSMOS(false);
		}

		DeleteResponse deleteResponse = new DeleteResponse();

		perfLog.debugLapTime("Validate");
		perfLog.start();

		// The key list is read here without a null check, so the request must carry one.
		for (int i = 0; i < deleteRequest.getRecordKeys().size(); i++) {
			RecordKey recordKey = deleteRequest.getRecordKeys().get(i);
			if (deleteRequest.isDeleteAsSMOS()) {
				validateSMOS(recordKey);
			}

			// Without a rowid in the request, look it up through the xref key.
			String rowid = recordKey.getRowid();
			// When the base object record itself is being deleted, the key is replaced by one that
			// holds only the looked-up rowid. Otherwise the xref key is kept, and the rowid is
			// held only in the local variable for the check further down.
			if (rowid == null) {
				RecordKey xrefKey = new RecordKey();
				xrefKey.setSourceKey(recordKey.getSourceKey());
				xrefKey.setSystemName(recordKey.getSystemName());
				xrefKey.setRowidXref(recordKey.getRowidXref());
				rowid = this.getRowid(table().baseObject(), xrefKey);

				if (deleteRequest.isDeleteBORecord()) {
					recordKey = new RecordKey();
					recordKey.setRowid(rowid);
				}
			}

			// The result is attached before the work starts, so it holds either the success
			// message or the failure message.
			RecordResult recordResult = new RecordResult();
			recordResult.setRecordKey(recordKey);
			deleteResponse.getDeleteResults().add(recordResult);
			try {
				// Returns at once unless the delete is done as SMOS. When it does run, the SMOS
				// put happens before the hub state change.
				extraPutFordeleteAsSMOS(recordKey, deleteRequest);

				// A rowid-only key gets its system name and source key from one of the base
				// object's xrefs. If no base object row is found, SIP-14404 is thrown.
				if ((recordKey.getSystemName() == null) || (recordKey.getSourceKey() == null)) {
					String boName = table().baseObject().getPhysicalName();
					BaseObjectRow boRow = findBaseObject(boName, recordKey);
					if (boRow == null) {
						throw new SipRuntimeException("SIP-14404", (Object) recordKey.getRowid(), (Object) null);
					}
					XrefRow xrefRow = getAnyXrefRow(recordKey, boRow);
					ReposSystem reposSystem = ReposSystem.getSystemViaRowId(connectionData, xrefRow.getRowidSystem());
					recordKey.setSystemName(reposSystem.getName());
					recordKey.setSourceKey((String) xrefRow.getSourceKey());
				}

				// Skipped only for a hierarchy task that deletes as SMOS, where the only change
				// made is the put in extraPutFordeleteAsSMOS.
				if (notHierarchyTask() || !deleteRequest.isDeleteAsSMOS()) {
					// set the hub state of the record to deleted
					SetHubState setHubState = new SetHubState(connectionData);
					setHubState.setHubState(recordKey, HubStateModule.DELETE, HubStateIndicator.DELETED, deleteRequest,
							null);
				}

				// An xref key is swapped for the rowid in the result once the base object reads
				// back as DELETED.
				if (recordKey.getRowid() == null) {
					String boName = table().baseObject().getPhysicalName();
					BaseObjectRow boRow = findBaseObject(boName, recordKey);
					if ((rowid != null) && (boRow != null)
							&& boRow.getHubStateIndicator().equals(HubStateIndicator.DELETED.getValue())) {
						recordKey = new RecordKey();
						recordKey.setRowid(rowid);
						recordResult.setRecordKey(recordKey);
					}
				}

				String processedAgainst = "processed";
				recordResult.setMessage("The " + this.getRequestName() + " request was " + processedAgainst
						+ " successfully");

			} catch (Exception e) {
				log.error("", e);
				recordResult.setMessage("Failed to delete BO: " + e.getMessage());
				// Rethrowing ends the loop, so later keys are not processed and no reindex runs.
				throw SipRuntimeException.appendContext(null, e);
			}
		}

		perfLog.debugLapTime("Data");
		deleteResponse.setMessage("The " + this.getRequestName() + " request was processed successfully");

		// Runs once, after every key has succeeded.
		smartReIndex(deleteResponse);
		perfLog.debugTotalTime();

		return deleteResponse;
	}

	/**
	 * True when there is no BES context, or when the context is not a hierarchy task.
	 */
	private static boolean notHierarchyTask() {
		return !BESContext.hasBESContext() || !BESContext.isHierarchyTask();
	}

	/**
	 * Puts the incoming delete as a record with the deleted indicator set when deleting as SMOS.
	 */
	public void extraPutFordeleteAsSMOS(RecordKey recordKey, DeleteRequest deleteRequest) throws Exception {
		if (!deleteRequest.isDeleteAsSMOS()) {
			return;
		}

		// Outside hierarchy tasks the superclass performs the SMOS put.
		if (notHierarchyTask()) {
			// regular SMOS deletion
			super.extraPutFordeleteAsSMOS(recordKey);
			return;
		}

		// the system name may contain the object type, we need to take it off
		String systemName = QuanotroObjectType.getQuanotroObjectName(recordKey.getSystemName(),
				QuanotroObjectType.SYSTEM);

		ReposSystem reposSystem = ReposSystem.getSystem(this.connectionData, systemName);
		// The resolved system must carry the SMOS flag, otherwise SIP-14504 is thrown.
		if (!reposSystem.getSmosInd()) {
			throw new SipRuntimeException("SIP-14504", systemName, "");
		}

		// create a put execution object
		ExecutionObjectPut putExecutionObject = buildExecutionObjectPut(recordKey);
		// Long.parseLong throws on a null or non-numeric interaction id. process catches that and
		// rethrows it.
		putExecutionObject.setInteractionId(Long.parseLong(deleteRequest.getInteractionId()));

		Timestamp periodStartDate = putExecutionObject.getPeriodStartDate();
		Timestamp periodEndDate = putExecutionObject.getPeriodEndDate();
		Map<String, Object> putData = new HashMap<String, Object>();
		// The execution object's period dates and the putData map go to both the request builder
		// and Put.execute.
		PutRequest putRequest = Hierarchy.createPutRequestForDeletedInd(this.connectionData, putExecutionObject,
				systemName, this.table().parentTable(), true, periodStartDate, periodEndDate, putData);
		PutResponse response = new PutResponse();
		// The response starts out with the key that was built for the put request.
		response.setRecordKey(putRequest.getRecordKey());
		Put.execute(this.connectionData, putExecutionObject, putRequest, response, putData);

		perfLog.debugLapTime("Data");
		perfLog.debugTotalTime();
	}

	private void smartReIndex(DeleteResponse deleteResponse) {
		try {
			MrmRepository mrmRepository = MetaDataUtils.getMrmRepository(connectionData);
			// The event carries no workspace, and its call context carries only the repository.
			SifCallPostProcessorEvent<DeleteRequest, DeleteResponse, DeleteWorkspace> event = 
					new SifCallPostProcessorEvent<DeleteRequest, DeleteResponse, DeleteWorkspace>(
					deleteRequest, deleteResponse, null, new BaseSifCallContext(null, mrmRepository)
				);
			new SmartReIndexAfterDelete(connectionData).process(event);
		} catch (SipException e) {
			throw SipRuntimeException.appendContext(null, e);
		}
	}

	private BaseObjectRow findBaseObject(String boName, RecordKey recordKey) throws DataAccessException,
			ReposException, SQLException {
		// Each call opens its own connection and closes it when the lookup ends, and process can
		// call this twice for one key.
		try (Connection conn = connectionData.getDatabaseConnection()) {
			BaseObjectRow boRow = null;
			MrmRepository repos = MetaDataUtils.getMrmRepository(connectionData);
			MrmBaseObject mrmBaseObject = repos.findBaseObjectByName(boName);
			BaseObjectLoader boLoader = new BaseObjectLoader(repos);
	
			boRow = DataLoaderUtil.findBaseObjectByRecordKey(new Deala(conn, repos), boLoader, mrmBaseObject, recordKey,
					SetHubState.class.getName(), getUsername(), BackfillUsageType.WRITE);
			return boRow;
		}
	}

	/**
	 * Prefers the xref whose rowid equals the key's rowidXref, compared as longs. For example, the
	 * key value "42" matches an xref whose numeric rowid is 42. With no match, or no rowidXref in
	 * the key, the first xref is used, and get(0) throws when the row has no xrefs.
	 */
	private XrefRow getAnyXrefRow(RecordKey recordKey, BaseObjectRow boRow) {
		if (recordKey.getRowidXref() != null) {
			Long longXref = Long.valueOf(recordKey.getRowidXref());
			for (XrefRow xref : boRow.getXrefRows()) {
				Number numberXref = (Number) xref.getRowidXref();
				if (numberXref.longValue() == longXref.longValue()) {
					return xref;
				}
			}
		}
		return boRow.getXrefRows().get(0);
	}

	@Override
	protected String getRequestName() {
		// Used in result messages, e.g. "The DELETE request was processed successfully".
		return "DELETE";
	}

}
