package com.valmeto.mdm.cs.steps.localization;

import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;

import java.util.Optional;
import java.util.Set;

/**
 * Provider for localized values
 *
 */
public interface ValuesManager {
	/**
	 * Adds look up keys for localization based on given DB bundle mapping
	 * 
	 * @param lookupInfo
	 *            lookup info that contains information about all fields of the lookup
	 * @param mapping
	 *            a DB bundle mapping
	 * @param codes
	 *            collection of lookup values
	 * @return updated ValuesManager
	 */
	ValuesManager addKeys(LookupInfo lookupInfo, DbBundleMapping mapping, Set<Object> codes);

	/**
	 * Returns localized value for given code
	 * 
	 * @param lookupInfo
	 *            lookup info that contains information about all fields of the lookup
	 * @param mapping
	 *            a DB bundle mapping
	 * @param code
	 *            a lookup id value
	 * @return localized value, otherwise empty
	 * @throws StepException
	 *             error
	 */
	Optional<String> getLocalizedValue(LookupInfo lookupInfo, DbBundleMapping mapping, Object code) throws StepException;

	/**
	 * Returns localized value for given code
	 * 
	 * @param mapping
	 *            a DB bundle mapping
	 * @param code
	 *            a lookup id value
	 * @return localized value, otherwise empty
	 * @throws StepException
	 *             error
	 */
	Optional<String> getLocalizedValue(DbBundleMapping mapping, Object code) throws StepException;
}
