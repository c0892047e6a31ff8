/*
 * Reads one entity twice through ReadCO with the same filter, at historyDate minus and plus one
 * second, and returns a new container object whose change summary records how the entity changed
 * across that moment. The fluent setters must supply beKey, historyDate, coFilter and stepContext
 * before getData is called. getData takes the root object named by beKey from each read, copies
 * the earlier one and reapplies the later one onto the copy while change logging is on. The reader
 * is created from stepContext on first use unless one was set with setBeReader.
 */
package com.valmeto.mdm.cs.steps.event;

import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.CoSdo2CoSdo;
import com.valmeto.mdm.cs.steps.ReadCO;
import com.valmeto.mdm.cs.steps.ReadCOParams;
import com.valmeto.mdm.cs.steps.TransformationUtil;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Given E-key and E-type, gets {@link DataObject} containing E with changes made around the historyDate.
 */
class GetEventDetailsProvider {
	/**
	 * Shift in milliseconds applied to historyDate to read E before and after changes
	 */
	private static final int HISTORY_DATE_SHIFT = 1000;
	private Repository repository;
	private Date historyDate;
	private BusinessEntityKey beKey;

	private StepContext stepContext;
	private CoFilter coFilter;
	private ReadCO beReader;
	

	GetEventDetailsProvider setRepository(Repository repository) {
		this.repository = repository;
		return this;
	}

	/**
	 * • filter + historyDate-HISTORY_DATE_SHIFT returns E from before event,
	 * • filter + historyDate+HISTORY_DATE_SHIFT returns E from
	 * after event
	 */
	GetEventDetailsProvider setBeKey(BusinessEntityKey beKey) {
		this.beKey = beKey;
		return this;
	}

	GetEventDetailsProvider setStepContext(StepContext stepContext) {
		this.stepContext = stepContext;
		return this;
	}

	GetEventDetailsProvider setCoFilter(CoFilter coFilter) {
		this.coFilter = coFilter;
		return this;
	}

	public DataObject getData() throws StepException {
		// A null historyDate fails with a NullPointerException when the read parameters call
		// getTime.
		Date historyDate = getHistoryDate();

		final String rootName = beKey.getName();
		ReadCO readCO = getBeReader();
		// Each read result is cast to DataObject and the child named after beKey is taken. With
		// historyDate 12:00:00.000 the two reads use 11:59:59.000 and 12:00:01.000.
		final DataObject beBefore = ((DataObject) readCO.read(readEntityParametersBefore(historyDate)))
				.getDataObject(rootName);

		final DataObject beAfter = ((DataObject) readCO.read(readEntityParametersAfter(historyDate)))
				.getDataObject(rootName);

		return getBeWithChanges(beBefore, beAfter);
	}

	ReadCOParams readEntityParametersBefore(Date historyDate) {
		// The read moment is shifted back by HISTORY_DATE_SHIFT, for example 10:30:05.500 becomes
		// 10:30:04.500.
		final Date historyDateBeforeChange = new Date(historyDate.getTime() - HISTORY_DATE_SHIFT);
		ReadCOParams readCOParams = new ReadCOParams(coFilter);
		readCOParams.setHistoryDate(historyDateBeforeChange);
		return readCOParams;
	}

	ReadCOParams readEntityParametersAfter(Date historyDate) {
		final Date historyDateBeforeChange = new Date(historyDate.getTime() + HISTORY_DATE_SHIFT);
		ReadCOParams readCOParams = new ReadCOParams(coFilter);
		readCOParams.setHistoryDate(historyDateBeforeChange);
		return readCOParams;
	}

	/**
	 * An object counts as empty when rowidObject is unset or blank, meaning no stored record
	 * existed before the event.
	 */
	private static boolean isEmptySdo(DataObject sdo) {
		final String rowidObject = "rowidObject";
		if (sdo.isSet(rowidObject)) {
			return StringUtils.isBlank(sdo.getString(rowidObject));
		} else {
			return true;
		}
	}

	/**
	 * Adds changes to BE using {@link CoSdo2CoSdo#reapply(DataObject, DataObject)}
	 * 
	 * @param beBefore - root table entity representation before change, read
	 *                 before historyDate
	 * @param beAfter  - root table entity representation after change, read
	 *                 after historyDate
	 */
	private DataObject getBeWithChanges(DataObject beBefore, DataObject beAfter) throws StepException {
		final DataObject object = stepContext.getRepository().getCoOrsTypes().createObject(beKey.getName());

		final DataObject modifiedBE = TransformationUtil.copy(beBefore, stepContext);
		
		// When nothing existed before, logging starts before the copy is attached, so the attach
		// is recorded as a change. Otherwise the copy is attached first and only the reapplied
		// differences are logged.
		if (isEmptySdo(modifiedBE)) {
			object.getChangeSummary().beginLogging();
			object.setDataObject(this.beKey.getName(), modifiedBE);
		} else {
			object.setDataObject(this.beKey.getName(), modifiedBE);
			object.getChangeSummary().beginLogging();
		
		}

		// Reapplies beAfter's values onto modifiedBE. modifiedBE is already inside object and
		// logging is on, so these edits are recorded in object's change summary.
		new CoSdo2CoSdo(stepContext).reapply(beAfter, modifiedBE);

		object.getChangeSummary().endLogging();
		return object;
	}

	Repository getRepository() {
		return repository;
	}


	ReadCO getBeReader() {
		// Creates the reader on first call and caches it in beReader, so later calls reuse the
		// same instance.
		return beReader == null ? beReader = new ReadCO(stepContext) : beReader;
	}

	void setBeReader(ReadCO beReader) {
		this.beReader = beReader;
	}

	public Date getHistoryDate() {
		return historyDate;
	}
	
	public GetEventDetailsProvider setHistoryDate(Date historyDate) {
		this.historyDate = historyDate;
		return this;
	}

}
