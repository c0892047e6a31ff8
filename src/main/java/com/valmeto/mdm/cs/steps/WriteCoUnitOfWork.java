/*
 * Base class for one unit of a write operation against the hub. Subclasses supply applyChanges and
 * may override the before-change and task-linking hooks. The shared helpers send SIF requests,
 * copy trust settings from an SDO onto a record, optionally tokenize, and run an unmodified-since
 * check through a SQL update. executeRequest records the request and response on the queue item
 * and carries the interaction id forward in the shared WriteCOParams, so later requests of the
 * same write reuse it. The SAManager thread-local security state is saved before each call and put
 * back afterwards, even when the call throws.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterDataCollector;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.sdo.co.base.TrustData;
import com.valmeto.mdm.sdo.co.base.TrustSetting;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.TrustGraphType;
import com.quanotro.sif.message.TrustOverrideField;
import com.quanotro.sif.message.TrustTimeUnit;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public abstract class WriteCoUnitOfWork {

	protected final MrmRepository mrmRepository;
	protected StepContext stepContext;
	protected WriteCOParams writeCOParams;
	protected WriteCoExecutionQueueItem queueItem;
	protected ChangeSummary rootChangeSummary;

	public WriteCoUnitOfWork(StepContext stepContext, WriteCOParams writeCOParams, WriteCoExecutionQueueItem queueItem,
			MrmRepository mrmRepository, ChangeSummary rootChangeSummary) {
		this.stepContext = stepContext;
		this.writeCOParams = writeCOParams;
		this.queueItem = queueItem;
		this.mrmRepository = mrmRepository;
		this.rootChangeSummary = rootChangeSummary;
	}
	
	/**
	 * Executes the request, sets the response, and manages threadlocal objects.
	 */
	protected QuanotroResponse executeRequest(WriteCoExecutionQueueItem currentItem, QuanotroRequest request)
			throws StepException {
		// Save old values
		Boolean savedThreadLocalAccessAllowed = SAManager.getThreadLocalAccessAllowed();
		AbstractConnectionData savedThreadLocalConnectionData = SAManager.getThreadLocalConnectionData();
		UserProfile savedThreadLocalUserProfile = SAManager.getThreadLocalUserProfile();
		SecurityCredential savedThreadLocalSecurityCredential = SAManager.getThreadLocalSecurityCredential();

		// Queue and execute
		currentItem.setRequest(request);
		// The id comes from the shared params, so each request carries whatever id the previous
		// response stored there.
		request.setInteractionId(this.writeCOParams.getInteractionId());
		try {
			// Whatever the call leaves in SAManager's thread locals is replaced by the saved
			// values in the finally block, including when call throws.
			QuanotroResponse response = stepContext.getSif().call(request);

			// A null id in the response keeps the earlier id rather than clearing it.
			if (response.getInteractionId() != null) {
				this.writeCOParams.setInteractionId(response.getInteractionId());
			}
			currentItem.setResponse(response);
			return response;
		} finally {
			// Restore old values
			SAManager.setThreadLocalAccessAllowed(savedThreadLocalAccessAllowed);
			SAManager.setThreadLocalConnectionData(savedThreadLocalConnectionData);
			SAManager.setThreadLocalUserProfile(savedThreadLocalUserProfile);
			SAManager.setThreadLocalSecurityCredential(savedThreadLocalSecurityCredential);
		}
	}
	
	/**
	 * Nothing happens unless auto-tokenize is enabled in the params; TokenizeUtil then gets the
	 * request and response for the object UID.
	 */
	void tokenize(String quanotroObjectUid, QuanotroRequest request, QuanotroResponse response) throws StepException {
		if (this.writeCOParams.isAutoTokenizeEnabled()) {
			new TokenizeUtil(this.mrmRepository, this.stepContext).tokenizeIfNeeded(quanotroObjectUid, request, response);
		}
	}

	/**
	 * Walks every instance property of the trust SDO and treats its name as a column, mapped to a
	 * non-system field name. For each column whose TrustData has a TrustSetting, the record's
	 * field is replaced by a TrustOverrideField with the same name and value. A property with no
	 * mapped field, no TrustData or no setting is skipped.
	 */
	protected void updateTrustSettings(WriteCoExecutionQueueItem currentItem, DataObject trustSdo, Record record)
			throws StepException {
		Simple simple = currentItem.getSimple();
		Map<String, String> columnToField = getNonSystemColumnMappedToFields(simple);
		for (Object object : trustSdo.getInstanceProperties()) {
			Property property = (Property) object;
			String fieldName = columnToField.get(property.getName());
			if (StringUtils.isNotBlank(fieldName)) {
				Field field = record.getField(fieldName);
				TrustData td = (TrustData) trustSdo.getDataObject(property);
				if (td != null) {
					TrustSetting ts = td.getTrustSetting();
					if (ts != null) {
						record.setField(createTrustOverrideField(field, ts));
					}
				}
			}
		}
	}

	Map<String, String> getNonSystemColumnMappedToFields(Simple simple) {
		return DataLoaderHelper.getNonSystemColumnMappedToFields(this.stepContext, simple);
	}

	private TrustOverrideField createTrustOverrideField(Field field, TrustSetting ts) throws StepException {
		TrustOverrideField toField = new TrustOverrideField(field.getName(), field.getValue());
		toField.setTrustOverride(createTrustSetting(ts));
		return toField;
	}

	/**
	 * A non-custom setting is returned with only the custom flag set. A custom one needs graph
	 * type, time unit, maximum time units, and minimum and maximum trust; if any is missing,
	 * SIP-50224 is thrown. Graph type and time unit strings must exactly name enum constants, or
	 * valueOf throws IllegalArgumentException.
	 */
	private com.quanotro.sif.message.TrustSetting createTrustSetting(TrustSetting ts) throws StepException {
		com.quanotro.sif.message.TrustSetting trustSetting = new com.quanotro.sif.message.TrustSetting();
		trustSetting.setCustom(ts.isCustom());
		if (!trustSetting.isCustom()) {
			return trustSetting;
		}
		if (StringUtils.isEmpty(ts.getGraphType()) || ts.getMaximumTimeUnits() == null || ts.getMinimumTrust() == null
				|| ts.getMaximumTrust() == null || StringUtils.isEmpty(ts.getTimeUnit())) {
			throw new StepException("SIP-50224", null);
		}
		trustSetting.setGraphType(TrustGraphType.valueOf(ts.getGraphType()));
		trustSetting.setMaximumTimeUnits(ts.getMaximumTimeUnits().intValue());
		trustSetting.setMaximumTrust(ts.getMaximumTrust().intValue());
		trustSetting.setMinimumTrust(ts.getMinimumTrust().intValue());
		trustSetting.setTimeUnit(TrustTimeUnit.valueOf(ts.getTimeUnit()));
		return trustSetting;
	}

	/**
	 * Being final, this can only be changed through doBeforeChange, whose result it returns
	 * unchanged.
	 */
	final boolean beforeChange(SecurityFilterDataCollector collector) throws StepException {
		return doBeforeChange(collector);
	}
	
	/**
	 * Hook for subclasses to run their before-change handling; the default does nothing and returns false.
	 */
	protected boolean doBeforeChange(SecurityFilterDataCollector collector) throws StepException {
		return false;
	}

	public abstract void applyChanges() throws StepException;

	public void linkChangesToTask(String processId) throws StepException {
		// do nothing by default
	}

	/**
	 * The rowid is added under the node of this unit's own queue item.
	 */
	protected void collect(SecurityFilterDataCollector collector, String rowid) {
		collector.add(this.queueItem.getSimple(), rowid);
	}

	/**
	 * The update sets LAST_UPDATE_DATE to now only when the stored date is at or before the
	 * unmodified-since time. Zero affected rows therefore means the row is newer or absent, and
	 * SIP-55405 is thrown with the rowid. A null or non-positive time, a null table name or a null
	 * rowid skips the check. Example: an unmodified-since time of 1000 ms against a stored 1500
	 * gives rc 0 and the exception; a stored 900 passes and becomes now.
	 */
	protected void checkIfUnmodifiedSince(RecordKey recordKey) throws StepException {
		long unmodifiedSince = Optional.ofNullable(this.queueItem.getUnmodifiedSince()).orElse(0L);
		String baseObjectName = this.queueItem.getSimple().getHubObject().getUid().getName();
		String rowIdObject = recordKey != null ? recordKey.getRowid() : null;
		if (unmodifiedSince <= 0 || baseObjectName == null || rowIdObject == null) {
			return;
		}
		// The base object name is formatted in as the table name; only the values are bound
		// parameters.
		String sql = String.format("UPDATE %s SET LAST_UPDATE_DATE=? WHERE LAST_UPDATE_DATE <= ? AND ROWID_OBJECT = ?",
				baseObjectName);
		try {
			AbstractConnectionData connectionData = SAManager.getThreadLocalConnectionData();
			// The connection comes from the thread-local connection data and is closed after the
			// single update.
			try (Connection connection = connectionData.getDatabaseConnection()) {
				int rc = SqlHelper.executeUpdate(connection, sql, new Timestamp(System.currentTimeMillis()),
						new Timestamp(unmodifiedSince), rowIdObject);
				if (rc == 0) {
					throw new StepException("SIP-55405", new Object[]{rowIdObject});
				}
			}
		} catch (SQLException | DataAccessException e) {
			// SQL and data access failures are wrapped; the SIP-55405 StepException is not caught
			// here and passes through as is.
			throw new StepException(e);
		}
	}
}
