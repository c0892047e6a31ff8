/*
 * Collects lookup codes per LookupInfo and bundle mapping, loads their translations from a
 * LocalizedValuesProvider in bulk, and answers label queries from an in-memory cache. addKeys only
 * records codes in keys. The first getLocalizedValue call, and any call after further addKeys,
 * runs uploadData, which queries per mapping, merges the results into lookupCache and clears keys.
 * The mapping-only getLocalizedValue bypasses both tables and queries the provider for its single
 * code on every call.
 */
package com.valmeto.mdm.cs.steps.localization;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Provides buffering for localized values based on DB bundles.
 *
 */
public class BufferedValuesManager implements ValuesManager {
	/**
	 * Translations already loaded, per LookupInfo and mapping, from code to label; entries are
	 * only added, never removed.
	 */
	private final Table<LookupInfo, DbBundleMapping, Map<Object, String>> lookupCache = HashBasedTable.create();
	/**
	 * Codes added since the last upload; being a Set, a code added several times is queried only
	 * once.
	 */
	private final Table<LookupInfo, DbBundleMapping, Set<Object>> keys = HashBasedTable.create();
	private final LocalizedValuesProvider dataProvider;
	private final Locale locale;
	/**
	 * Set by the first buffered lookup. Later buffered lookups load only codes added since then.
	 */
	private boolean dataUploaded = false;

	public BufferedValuesManager(Locale locale, LocalizedValuesProvider dataProvider) {
		this.dataProvider = dataProvider;
		this.locale = locale;
	}

	@Override
	public BufferedValuesManager addKeys(LookupInfo lookupInfo, DbBundleMapping mapping, Set<Object> codes) {
		Map<DbBundleMapping, Set<Object>> alreadyAddedCodesByMapping = keys.row(lookupInfo);
		if (alreadyAddedCodesByMapping == null) {
			alreadyAddedCodesByMapping = new HashMap<>();
		}
		Set<Object> alreadyAddedCodes = alreadyAddedCodesByMapping.get(mapping);
		if (alreadyAddedCodes == null) {
			alreadyAddedCodes = new HashSet<>();
			keys.put(lookupInfo, mapping, alreadyAddedCodes);
		}
		alreadyAddedCodes.addAll(codes);
		return this;
	}

	private Map<Object, String> getExistedLocalizedValuesForBundle(DbBundleMapping mapping, LookupInfo lookupInfo) {
		Map<DbBundleMapping, Map<Object, String>> localizedValuesForBundle = lookupCache.row(lookupInfo);

		if (localizedValuesForBundle == null) {
			Map<Object, String> values = new HashMap<>();
			lookupCache.put(lookupInfo, mapping, values);
			return values;
		}

		Map<Object, String> values = localizedValuesForBundle.get(mapping);

		if (values == null) {
			values = new HashMap<>();
			localizedValuesForBundle.put(mapping, values);
		}

		return values;
	}

	void uploadData() throws StepException {
		for (LookupInfo lookupInfo : keys.rowKeySet()) {
			for (Map.Entry<DbBundleMapping, Set<Object>> entry : keys.row(lookupInfo).entrySet()) {
				Map<Object, String> localizedValues = getLocalizedValues(entry.getKey(), entry.getValue());
				Map<Object, String> values = getExistedLocalizedValuesForBundle(entry.getKey(), lookupInfo);
				// A later load replaces an earlier label for the same code, and codes with no row
				// add no entry.
				values.putAll(localizedValues);
			}
		}
		// Clearing keys is what prevents reloading, because getLocalizedValue uploads whenever
		// keys is non-empty.
		keys.clear();
		dataUploaded = true;
	}

	private Map<Object, String> getLocalizedValues(DbBundleMapping mapping, Set<Object> codes) throws StepException {
		Collection<? extends Row> rows = dataProvider.loadByCode(mapping, locale, codes);
		Map<Object, String> localizedValues = new HashMap<>();
		for (Row row : rows) {
			// The key column value becomes the map key, so it must equal the code read from the
			// lookup's id field for a hit; if several rows share a key, the last one wins.
			localizedValues.put(row.get(mapping.getKeyColumn()), row.getString(mapping.getValueColumn()));
		}
		return localizedValues;
	}

	@Override
	public Optional<String> getLocalizedValue(LookupInfo lookupInfo, DbBundleMapping mapping, Object code) throws StepException {
		// Loads on the very first call even when no keys were added, and again whenever addKeys
		// has run since the previous upload.
		if (!dataUploaded || !keys.isEmpty()) {
			uploadData();
		}

		Map<DbBundleMapping, Map<Object, String>> bundleLocalizedValues = lookupCache.row(lookupInfo);
		if (bundleLocalizedValues == null) {
			return Optional.empty();
		}
		Map<Object, String> localizedValues = bundleLocalizedValues.get(mapping);
		if (localizedValues == null) {
			return Optional.empty();
		}
		// An unknown code, or a row whose label was null, yields empty.
		return Optional.ofNullable(localizedValues.get(code));
	}

	@Override
	public Optional<String> getLocalizedValue(DbBundleMapping mapping, Object code) throws StepException {
		Collection<? extends Row> rows = dataProvider.loadByCode(mapping, locale, Collections.singleton(code));
		Iterator<? extends Row> itr = rows.iterator();
		// Only the first row is read; any further rows for the same code are ignored.
		if (itr.hasNext()) {
			return Optional.ofNullable(itr.next().getString(mapping.getValueColumn()));
		}
		return Optional.empty();
	}
}
