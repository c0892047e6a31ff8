package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Helper that computes aggregate effective periods for a list of records.
 */
public class GetEffectivePeriodsFromRowidList {
	
	/**
	 * Field names are compared exactly, so a differently cased name is not picked up.
	 */
	private static final Object COLUMN_ROWID_OBJECT = "ROWID_OBJECT";
	//records to process
	private List<Record> recordsList = new ArrayList<Record>();

	/*
	 * We use Map<String, EffectivePeriod> to hold pairs of ROWID_OBJECT --> Aggregate effective period.
	 */
	Map<String, EffectivePeriod> aggregateDateMap = new HashMap<String, EffectivePeriod>();
	/*
	 * We use Map<String, Record> to hold pairs of ROWID_OBJECT --> Record
	 */
	Map<String, Record> rowidRecordMap = new HashMap<String, Record>();
	
	/**
	 * The list is kept by reference, not copied.
	 */
	public GetEffectivePeriodsFromRowidList(List<Record> recordsList) {
		this.recordsList = recordsList;
	
	}
	
	/**
	 * This method extracts the rowid_object field values from recordsList and maps each value to its record.
	 * 
	 * @return list of rowid_object values
	 */
	public List<Object> getRowidObjectListFromResultSet() {

		List<Object> rowidList = new ArrayList<Object>();
		
		for (Record record : recordsList) { // get list of record
			Collection<Field> fieldList = record.getFields();
			
			for (Field field : fieldList) {// get list of field
				if (field.getName().equals(COLUMN_ROWID_OBJECT)) {
					rowidList.add(field.getValue());
					rowidRecordMap.put(field.getValue().toString(), record);//record map with key as a rowid_object
				}
			}
		}
		return rowidList;
	}

	/**
	 * This method is used to compute aggregated effective period for list of ROWID_OBJECTs.
	 * @param rowidObjectList - Complete list of rowid_objects
	 * @param connectionData 
	 * @param effectiveDate 
	 * @param reposBaseObject 
	 * 
	 * @return Map<String,EffectivePeriod> - Map of (Key, Value)
	 * Key- Rowid Object
	 * Value - EffectivePeriod
	 * @throws SQLException
	 * @throws ReposException
	 * @throws DataAccessException
	 */
	public Map<String, EffectivePeriod> getEffectivePeriodsForRowidList(List<Object> rowidObjectList,
			AbstractConnectionData connectionData, Date effectiveDate, ReposBaseObject reposBaseObject) throws DataAccessException, ReposException, SQLException {
		
		List<BaseObjectRow> boList = null;
	
        try (Connection connection = connectionData.getDatabaseConnection()) {	
			Deala deala = new Deala(connection);
		   
			boList = BaseObjectQueries.findBaseObjectByRowids(null,deala,reposBaseObject.getPhysicalName(), TableType.XREF, null,
					rowidObjectList.toArray(new String[rowidObjectList.size()]));

			// Per BO
			for (BaseObjectRow boRow : boList) {
				findAggregateDatesFromXrefRow(boRow.getXrefRows(),
					boRow.getRowidObject(), connectionData,effectiveDate);
		 }
		return aggregateDateMap;
		
        } catch (SQLException e) {
			// SQL failures, including closing the connection, surface as DataAccessException.
			throw new DataAccessException(e, "");
		}
	}
	

	private void findAggregateDatesFromXrefRow(List<XrefRow> xrefRow, Object rowidObject,
			 AbstractConnectionData connectionData, Date effectiveDateFromRequest) throws ReposException {
		
		EffectivePeriod effectivePeriods = null;
		Timestamp effectiveDate = null;
		String smosId = null;
		List<XrefRow> filteredXrefs = new ArrayList<XrefRow>();

		// Without a requested date, today's date is used, truncated by
		// VersioningUtil.getTruncatedTimestamp.
		effectiveDate = (effectiveDateFromRequest == null) ?
			VersioningUtil.getTruncatedTimestamp(new Date()) : new Timestamp(effectiveDateFromRequest.getTime());

		MrmRepository repos = MetaDataUtils.getMrmRepository(connectionData);
		// The SMOS system id is passed to the aggregation so that system can be told apart from
		// others.
		smosId = HubStateUtil.getSmosId(repos.getSystems());

		// # Get aggregate dates for the BO
	
			filteredXrefs = getFilteredXrefs(xrefRow, effectiveDate); //Apply filters 
			
			int xrefCount = filteredXrefs.size();
			if (xrefCount == 0) {
				return;
			} else {
				effectivePeriods = new EffectivePeriod();
			}

			// Get BO aggregated dates
			XrefRow firstXrefRow = filteredXrefs.get(0);
			Timestamp aggregateStartDate = null;
			Timestamp aggregateEndDate = null;
			
			// A single xref in effect gives its own period; more than one is aggregated
			if (xrefCount == 1) {
				aggregateStartDate = firstXrefRow.getPeriodStartDate();
				aggregateEndDate = firstXrefRow.getPeriodEndDate();
			} else if (xrefCount > 1) {
				aggregateStartDate = VersioningUtil.calculateAggregateStartDate(filteredXrefs, effectiveDate,
						smosId, true);
				aggregateEndDate = VersioningUtil.calculateAggregateEndDate(filteredXrefs, effectiveDate, smosId, true);
			}
			effectivePeriods.setStartDate(aggregateStartDate);
			effectivePeriods.setEndDate(aggregateEndDate);
		    
			//update Map with effective Period and ROWID
			aggregateDateMap.put(rowidObject.toString(), effectivePeriods);
			//re-initialize
			effectivePeriods = null;
	}

	/**
	 * The now parameter is the effective date chosen by the caller, which may not be the current
	 * time.
	 */
	private List<XrefRow> getFilteredXrefs(List<XrefRow> xrefRows, Timestamp now) {
		List<XrefRow> filteredXrefs = new ArrayList<XrefRow>();
		for (XrefRow xref : xrefRows) {
			// Only ACTIVE or PENDING indicator
			if (xref.getHubStateIndicator().intValue() >= 0) {
				// Effective dates are in range
				if (xref.isIncludesEffectiveDate(now)) {
					filteredXrefs.add(xref);
				}
			}
		}
		return filteredXrefs;
	}
}
