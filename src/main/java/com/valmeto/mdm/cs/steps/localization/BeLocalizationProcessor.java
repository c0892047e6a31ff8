/*
 * Walks SDO business-entity graphs, collects each contained lookup object whose type has a DB
 * bundle mapping, and then writes localized labels into those lookups. traverseBe descends through
 * pagers and object-valued properties. prepareForLocalization registers each lookup's id value
 * with the ValuesManager and files the object in the lookups table by LookupInfo, mapping and
 * code. localizeLookups then asks the manager for each label, so every code gathered in one pass
 * reaches the manager before the first label is read. The collection overload of process depends
 * on this and defers localizeLookups until all entities are traversed.
 */
package com.valmeto.mdm.cs.steps.localization;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.DbBundle;
import com.quanotro.mrm.repository.beans.schema.DbBundleConfig;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;
import com.quanotro.mrm.repository.beans.schema.LookupInfoFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.Validate;

/**
 * Provides abilities for DataObjects (business entities or BE) localization.
 */
public class BeLocalizationProcessor {

	private final StepContext stepContext;
	/**
	 * Lookup objects waiting for a label, grouped by LookupInfo, bundle mapping and id value.
	 * Entries are never removed, so a later process call also relabels lookups collected by
	 * earlier calls.
	 */
	private final Table<LookupInfo, DbBundleMapping, Map<Object, List<DataObject>>> lookups = HashBasedTable.create();
	/**
	 * Caches the first mapping found per full type name. A type without a bundle is not cached, so
	 * it is looked up in the repository config each time.
	 */
	private Map<String, DbBundleMapping> mappings = new HashMap<>();
	private LookupInfoFactory lookupInfoFactory;
	private ValuesManager bufferedValuesManager;

	public BeLocalizationProcessor(StepContext stepContext) {
		this.stepContext = stepContext;
		// The manager uses the step's locale; code in the same package can swap it through
		// setBufferedValuesManager.
		bufferedValuesManager = new BufferedValuesManager(stepContext.getLocale(), new DefaultLocalizedValuesProvider(stepContext));
		lookupInfoFactory = new LookupInfoFactory(getMrmRepository());
	}

	void setBufferedValuesManager(ValuesManager bufferedValuesManager) {
		this.bufferedValuesManager = bufferedValuesManager;
	}

	/**
	 * Localizes given DataObjects and its lookups based on DB bundles.
	 *
	 * @param bes given DataObjects
	 * @return updated DataObjects
	 * @throws StepException error
	 */
	public List<DataObject> process(Collection<DataObject> bes) throws StepException {
		if (bes == null || bes.isEmpty()) {
			return Collections.emptyList();
		}
		// Every entity is traversed with localization deferred, so the manager can load all
		// collected codes together before any label is set.
		List<DataObject> response = new ArrayList<>(bes.size());
		for (DataObject be : bes) {
			response.add(process(be, false));
		}
		localizeLookups();
		return response;
	}

	/**
	 * Localizes given DataObject and its lookups based on DB bundles.
	 *
	 * @param be given DataObjects
	 * @return updated DataObject
	 * @throws StepException error
	 */
	public DataObject process(DataObject be) throws StepException {
		return process(be, true);
	}

	/**
	 * Localizes given DataObject and its lookups based on DB bundles.
	 *
	 * @param be given DataObjects
	 * @return updated DataObject
	 * @throws StepException error
	 */
	private DataObject process(DataObject be, boolean processLocalization) throws StepException {
		if (be == null) {
			return be;
		}
		traverseBe(be);
		// A single entity gets its labels filled right after its own traversal.
		if (processLocalization) {
			localizeLookups();
		}
		return be;
	}

	/**
	 * Localizes given <code>DataObjects</code> based on DB bundles.
	 * @param lookups an objects to localize
	 * @param idName a name of field that should contains code, cannot be empty
	 * @param labelName a name of field that should contains localized value, cannot be empty
	 * @return localized objects
	 * @throws StepException error
	 */
	public List<DataObject> process(List<DataObject> lookups, String idName, String labelName) throws StepException {
		if (lookups == null || lookups.isEmpty()) {
			return Collections.emptyList();
		}
		Validate.notEmpty(idName);
		Validate.notEmpty(labelName);
		// If the id and label fields were the same, writing the label would overwrite the code, so
		// the list is returned unchanged.
		if (idName.equals(labelName)) {
			return lookups;
		}
		// The first element's type selects the mapping for the whole list, so all elements must
		// share that type.
		Type type = lookups.iterator().next().getType();
		String name = CoSdoTypeHelper.getCoElementFullName(type);
		Optional<DbBundleMapping> mapping = getDbBundleMapping(name);
		if (!mapping.isPresent()) {
			return lookups;
		}
		List<DataObject> localizedLookups = new ArrayList<>();
		for (DataObject lookup : lookups) {
			// Each lookup here queries the provider separately through the mapping-only
			// getLocalizedValue, bypassing the buffering used by traversal.
			localizedLookups.add(localizeLookup(lookup, mapping.get(), idName, labelName));
		}
		return localizedLookups;
	}

	private Optional<DbBundleMapping> getDbBundleMapping(String beName) {
		DbBundleMapping mapping = mappings.get(beName);
		if (mapping != null) {
			return Optional.of(mapping);
		}
		DbBundleConfig dbBundleConfig = getMrmRepository().getDbBundleConfig();
		if (dbBundleConfig == null) {
			return Optional.empty();
		}
		Optional<DbBundle> dbBundle = dbBundleConfig.findDbBundle(beName);
		if (!dbBundle.isPresent()) {
			return Optional.empty();
		}
		DbBundle bundle = dbBundle.get();
		if (bundle.isEmpty()) {
			return Optional.empty();
		}
		List<DbBundleMapping> dbBundleMappings = bundle.getDbBundleMappings();
		if (!dbBundleMappings.isEmpty()) {
			// Only the first mapping of a bundle is used; a bundle listing none gives an empty
			// result and nothing is cached.
			mapping = dbBundleMappings.get(0);
			mappings.put(beName, mapping);
		}
		return Optional.ofNullable(mapping);
	}

	private DataObject localizeLookup(DataObject lookup, DbBundleMapping mapping, String idName, String labelName) throws StepException {
		// A lookup with no translated value keeps its existing label.
		bufferedValuesManager.getLocalizedValue(mapping, lookup.get(idName)).ifPresent(s -> lookup.set(labelName, s));
		return lookup;
	}

	private MrmRepository getMrmRepository() {
		return stepContext.getMrmRepository();
	}

	private boolean isLookup(DataObject be) throws StepException {
		return CoSdoTypeHelper.isLookUp(getMrmRepository().getCOConfig(), be);
	}

	@SuppressWarnings("unchecked")
	private void traverseBe(DataObject be) throws StepException {
		if (be == null) {
			return;
		}
		if (CoSdoTypeHelper.isPagerType(be.getType())) {
			// Pager wrappers are not checked as lookups themselves; only their items are walked.
			for (DataObject item : (List<DataObject>) be.getList(CoSdoTypeHelper.getItemsProperty(be.getType()))) {
				traverseBe(item);
			}
		} else {
			// Only contained objects are candidates, so a root entity is never treated as a lookup
			// itself.
			if (be.getContainmentProperty() != null && isLookup(be)) {
				prepareForLocalization(be);
			}
			for (Property property : (List<Property>) be.getInstanceProperties()) {
				// Data-type properties hold plain values, so only object-valued properties are
				// descended into.
				if (!property.getType().isDataType()) {
					if (property.isMany()) {
						for (DataObject item : (List<DataObject>) be.getList(property)) {
							traverseBe(item);
						}
					} else {
						traverseBe(be.getDataObject(property));
					}
				}
			}
		}
	}

	private void prepareForLocalization(DataObject lookup) throws StepException {
		String name = CoSdoTypeHelper.getCoElementFullName(lookup.getType());
		Optional<DbBundleMapping> mapping = getDbBundleMapping(name);
		if (!mapping.isPresent()) {
			return;
		}
		// The CO config node is resolved from the lookup's type path with wrapper types removed;
		// only a COReference node yields the LookupInfo that names the id and label fields.
		final XmlObject<?, ?> node = COUtil.getNode(getMrmRepository().getCOConfig(), CoSdoTypeHelper
				.getPathAsString(CoSdoTypeHelper.getFullTypePathWithoutWrappers(lookup)));
		if (!(node instanceof COReference)) {
			return;
		}
		COReference<?, ?> coRef = (COReference<?, ?>) node;
		LookupInfo lookupInfo = lookupInfoFactory.buildLookupInfo(coRef);
		Object value = lookup.get(lookupInfo.getIdField());
		// The code is registered now and read back in localizeLookups; without addKeys the value
		// would never be loaded into the manager's cache.
		bufferedValuesManager.addKeys(lookupInfo, mapping.get(), Collections.singleton(value));
		prepareLookupForLocalization(lookupInfo, mapping.get(), lookup, value);
	}

	private void prepareLookupForLocalization(LookupInfo lookupInfo, DbBundleMapping mapping, DataObject lookup, Object value) {
		getCachedLookupsByCode(lookupInfo, mapping, value).add(lookup);
	}

	private List<DataObject> getCachedLookupsByCode(LookupInfo lookupInfo, DbBundleMapping mapping, Object value) {
		// The mapping and code levels are created on demand, so equal codes share one list: two
		// lookups with code A under the same LookupInfo and mapping end up in a single list of
		// size two.
		Map<DbBundleMapping, Map<Object, List<DataObject>>> cachedLookupsByCode = lookups.row(lookupInfo);
		if (cachedLookupsByCode == null) {
			Map<Object, List<DataObject>> values = new HashMap<>();
			lookups.put(lookupInfo, mapping, values);
			cachedLookupsByCode = lookups.row(lookupInfo);
		}
		Map<Object, List<DataObject>> codeLookups = cachedLookupsByCode.computeIfAbsent(mapping, k -> new HashMap<>());
		return codeLookups.computeIfAbsent(value, k -> new ArrayList<>());
	}

	private void localizeLookups() throws StepException {
		for (LookupInfo lookupInfo : lookups.rowKeySet()) {
			// Same reason as the list overload of process: a shared id and label field would have
			// its code overwritten.
			if (lookupInfo.getIdField().equals(lookupInfo.getLabelField())) {
				continue;
			}
			for (Map.Entry<DbBundleMapping, Map<Object, List<DataObject>>> entry : lookups.row(lookupInfo).entrySet()) {
				for (List<DataObject> lookups: entry.getValue().values()) {
					for (DataObject lookup : lookups) {
						localizeLookup(lookupInfo, entry.getKey(), lookup);
					}
				}
			}
		}
	}

	private void localizeLookup(LookupInfo lookupInfo, DbBundleMapping mapping, DataObject lookup) throws StepException {
		// The first such call after new keys were added makes the manager load every pending code.
		bufferedValuesManager.getLocalizedValue(lookupInfo, mapping, lookup.get(lookupInfo.getIdField()))
				.ifPresent(s -> lookup.set(lookupInfo.getLabelField(), s));
	}
}
