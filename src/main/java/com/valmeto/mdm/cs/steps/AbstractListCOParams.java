/*
 * Holds the options shared by list reads: readMany reads isCaseInsensitive when adding data
 * filters, and the whole object is passed on to createSearchQueryRequest.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

/**
 * Base class for list read parameters
 */
class AbstractListCOParams {

	private boolean readSystemFields;

	private CoFilter coFilter;
	
	private boolean caseInsensitive;

	public boolean isReadSystemFields() {
		return readSystemFields;
	}

	public void setReadSystemFields(boolean readSystemFields) {
		this.readSystemFields = readSystemFields;
	}

	public CoFilter getCoFilter() {
		return coFilter;
	}

	public void setCoFilter(CoFilter coFilter) {
		this.coFilter = coFilter;
	}

	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}

	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}
}
