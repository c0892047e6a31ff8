/*
 * Supplies records for a merge preview: rows that are merge targets or sources are replaced by one
 * preview record, built by a PreviewBvtRequest over the target and its sources, with the merge
 * request's overridden values and chosen winners applied. A source rowid resolves to its target.
 * Rows outside the merge, other than lookups, are previewed with themselves as the only source.
 * Denied rows are dropped or returned as NoRecordStorage. Every record read or built is cached in
 * readed, keyed by object uid and trimmed rowid, and later reads depend on that cache:
 * many-relationship child reads look up source parents there, and getFkValue reads what readOne
 * just cached. setMerged and setSecurityFilterSqlValidator must be called before any read, because
 * the read paths use both fields directly.
 */
package com.valmeto.mdm.cs.steps.merge;

import com.torsanor.cmx.server.datalayer.TableType;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterSqlValidator;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Lookup;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.BoStorage;
import com.valmeto.mdm.cs.steps.CoFilterHelper;
import com.valmeto.mdm.cs.steps.IRecordStorage;
import com.valmeto.mdm.cs.steps.NoRecordStorage;
import com.valmeto.mdm.cs.steps.Page;
import com.valmeto.mdm.cs.steps.PagerWrapper;
import com.valmeto.mdm.cs.steps.PreviewPage;
import com.valmeto.mdm.cs.steps.ReadCOParams;
import com.valmeto.mdm.cs.steps.ReadCORecordProvider;
import com.valmeto.mdm.cs.steps.ReadCoMetadataHelper;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.util.DataLoaderHelper;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.util.Pair;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.BvtField;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;
import com.quanotro.sif.message.mrm.PreviewBvtRequest;
import com.quanotro.sif.message.mrm.PreviewBvtResponse;
import com.quanotro.sif.message.mrm.SearchQueryRequest;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Instances of this class are used to add preview data to records
 * loaded from database, based on the active merge request.
 * Also applies overridden values and winners to the returned records.
 */
public class PreviewMergeRecordProvider extends ReadCORecordProvider {

	/**
	 * Cache of every record this provider has read or built, keyed by (object uid, trimmed
	 * ROWID_OBJECT); the unmerged stored target uses the uid prefixed with "ORIGINAL.". Entries
	 * are only ever added here, never cleared, so a later record with the same key replaces the
	 * earlier one.
	 */
	private Map<Pair<String, String>, IRecordStorage> readed = new HashMap<Pair<String,String>, IRecordStorage>();
	/**
	 * Active merge request; the read paths use it to tell targets, sources and new children apart
	 * and reach it directly, so it must be set through setMerged before the first read.
	 */
	private RequestToMerge merged;	
	private SecurityFilterSqlValidator securityFilterSqlValidator;
	private String interactionId;

	/**
	 * interactionId may be null or empty, in which case previewData adds no interaction filter to
	 * its requests.
	 */
	public PreviewMergeRecordProvider(StepContext stepContext, ReadCOParams params, String interactionId) {
		super(stepContext, params);
		this.interactionId = interactionId;
	}

	/**
	 * Returns the unmerged copy of the parent that cacheOriginal stored under the
	 * "ORIGINAL."-prefixed key, or the parent itself when no such copy was cached, for example
	 * when merge origin metadata was not requested.
	 */
	protected IRecordStorage getOriginalIfExists(IRecordStorage parentRecord) {

		IRecordStorage original = readed.get(buildKey(parentRecord, true));

		return original == null ? parentRecord : original;
	}

	/**
	 * Rewrites each child record's source paths and merge origin so they are expressed through the
	 * merge relation; top-level objects, for which PreviewHelper gives no parent name, are left
	 * untouched. Each record is cast to BoStorage.
	 */
	@Override
	protected void postProcessResponse(Simple child, IRecordStorage parentRecord, Page<IRecordStorage> reponse) {

		String childName = child.getFullName();
		String parentName = PreviewHelper.getParentName(childName);

		if (parentName == null) {
			return;
		}

		// Rowids are trimmed everywhere in this class because cache keys and merge lookups all use
		// trimmed values.
		String parentRowidObject = parentRecord.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim();

		// Relations are refreshed against the parent's unmerged original when one was cached, so
		// child links match the row as stored.
		merged.refreshRealtions(reponse.getRecords(), child, parentRowidObject, getOriginalIfExists(parentRecord));

		for (IRecordStorage storage: reponse.getRecords()) {
			BoStorage boStorage = (BoStorage)storage;

			Map<String, String> sources = new HashMap<String, String>();
			String rowid = boStorage.getRowidObject().trim();

			String fullPath = PreviewHelper.getFullPathSource(childName, rowid, merged.getRelation());

			// A record with no known sources becomes its own sole source; otherwise the existing
			// keys are kept and only their path values are recomputed.
			if (boStorage.getSourcesToTarget().isEmpty()) {
				sources.put(rowid, fullPath);
			} else {
				for (Map.Entry<String, String> entity: boStorage.getSourcesToTarget().entrySet()) {
					String path = PreviewHelper.getFullPathSource(childName, entity.getKey(), merged.getRelation());
					sources.put(entity.getKey(), path);
				}
			}

			boStorage.setSourcesToTarget(sources);

			Map<String, List<ParentRowAndChildIdsHolder>> mergeOrigin = new HashMap<String, List<ParentRowAndChildIdsHolder>>();

			for (Map.Entry<String, List<ParentRowAndChildIdsHolder>> entity: boStorage.getMergeOrigin().entrySet()) {
				List<ParentRowAndChildIdsHolder> origin = PreviewHelper.getMergeOrigin(childName, entity.getKey(), merged.getRelation());
				mergeOrigin.put(entity.getKey(), origin);
			}
			
			// The record's own rowid is added after the loop, so it always has an origin entry,
			// and that entry replaces any one built from the old map under the same key.
			List<ParentRowAndChildIdsHolder> origin = PreviewHelper.getMergeOrigin(childName, rowid, merged.getRelation());
			mergeOrigin.put(rowid, origin);			
			
			boStorage.setMergeOrigin(mergeOrigin);
		}		
	}

	/**
	 * Reads the single child a key refers to and checks that its column cName equals the same
	 * column on the cached record (the target's entry when the key names a source). A missing or
	 * denied record yields an empty page; a missing column or a different value raises SIP-50105.
	 */
	@Override
	protected Page<IRecordStorage> getOneItemPage(Simple child, CoFilterNode filterNode,
			final String cName, String pValue, RecordKey recordKey, boolean isReference) throws StepException {

		IRecordStorage record = readOne(recordKey, child, filterNode, isReference);
		if (record == null || record instanceof NoRecordStorage) {
			return Page.emptyPage();
		}
		
		Field cField = record.getBoRecord().getField(cName);
        if (cField != null) {
            String cValue = valueOf(cField);
            String checkValue = getFkValue(recordKey, child, cName);
            if (StringUtils.equals(checkValue, cValue)) {                                
                return new Page(record);
            }
        }
        throw new StepException("SIP-50105", new Object[]{child.getFullName()});
	}

	/**
	 * Resolves a key to the record to show. Example: with T1 merging S1 and S2, reading S2 or T1
	 * returns the preview built from T1, S1 and S2, while an unmerged rowid gets a preview of that
	 * row alone.
	 */
	@Override
    public IRecordStorage readOne(RecordKey recordKey, Simple simple, CoFilterNode filterNode, boolean isReference) throws StepException {

		String uid = simple.getHubObject().getUid().toString();
		String rowid = recordKey.getRowid().trim();
		
		// The security check runs on the requested rowid before any merge resolution, so a denied
		// source is never redirected to its target.
		if (securityFilterSqlValidator.accessDenied(simple, rowid)) {
			return new NoRecordStorage();
		}
				
		Pair<String, String> key = new Pair<String, String>(uid, rowid);

		if (merged.isTarget(simple, key.getObject2())) {
			return loadTarget(simple, filterNode, key);
		} else if (merged.isSource(simple, key.getObject2())) {
			return loadTarget(simple, filterNode, getKeyForTarget(simple, key.getObject2()));
		} else {
			return loadAsPreview(simple, filterNode, rowid);
		}
	}

	/**
	 * Lookup objects are read as stored through the parent class, as references; other objects are
	 * previewed with the rowid as both target and only source. Either result is cached.
	 */
	private IRecordStorage loadAsPreview(Simple simple, CoFilterNode filterNode, String rowid) throws StepException {
		Set<String> sources = Collections.singleton(rowid);
        
		IRecordStorage storage = (simple instanceof Lookup) 
				? super.readOne(RecordKey.rowid(rowid) ,simple, filterNode, true)
				: previewData(rowid, sources, simple, filterNode);
		return addReaded(storage);
	}
	
	/**
	 * Relies on readOne having just cached the record under this key, or under its target's key
	 * when the rowid is a source, since the cache entry is dereferenced directly.
	 */
	private String getFkValue(RecordKey recordKey, Simple simple, final String cName) throws StepException {
		String uid = simple.getHubObject().getUid().toString();
		Pair<String, String> key = new Pair<String, String>(uid, recordKey.getRowid().trim());
		
		Pair<String, String> check = null;
        if (merged.isSource(simple, key.getObject2())) {
            check = getKeyForTarget(simple, key.getObject2());
        } else {
            check = key;
        }
        Field cField = readed.get(check).getBoRecord().getField(cName);
        return cField == null ? null : valueOf(cField);
	}
	
	/**
	 * Maps a source rowid to the (uid, target rowid) key; a source with no recorded target raises
	 * StepException.
	 */
	private Pair<String, String> getKeyForTarget(Simple simple, String sourceRowidObject) throws StepException {
	        String uid = simple.getHubObject().getUid().toString();
	        Optional<String> targetRowid = merged.getTarget(simple, sourceRowidObject);
	        if (!targetRowid.isPresent()) {
	            throw new StepException("The rowidObject " + sourceRowidObject + " of BO " + uid + " is marked as Source, but Target rowidObject is not found!");
	        }

	        return new Pair<String, String>(uid, targetRowid.get());
	    }	
	
	/**
	 * Builds the merged preview of a target from its permitted sources, then previews and caches
	 * each source on its own so that readAllMany can later find the source parents in readed; the
	 * target preview itself is cached last.
	 */
	protected IRecordStorage loadTarget(Simple simple, CoFilterNode filterNode, Pair<String, String> key) throws StepException {
		Set<String> sources = merged.getSources(simple, key.getObject2());
		// Denied sources are removed through the iterator, from the set the merge request
		// returned, before the preview is built, so they add neither values nor cache entries.
		removeRowidsThatFailsSecurityFilterValidation(simple, sources.iterator());
		
		IRecordStorage storage = previewData(key.getObject2(), sources, simple, filterNode);
		// The filter is deep-copied through the SDO copy helper because the loop sets a new key on
		// it for each source; the caller's filterNode keeps its own key.
		CoFilterNode srcFilterNode = (CoFilterNode) stepContext.getRepository().getHelperContext().getCopyHelper()
				.copy((DataObject) filterNode);

		for (String source: sources) {
			RecordKey srcRecordKey = new RecordKey();

			srcRecordKey.setRowid(source);                       

			Key srcKey = (Key) stepContext.getRepository().getCsBaseTypes().create("Key");
			srcKey.setRowid(source);
			srcFilterNode.setKey(srcKey);

			IRecordStorage src = loadAsPreview(simple, srcFilterNode, srcRecordKey.getRowid());

			addReaded(src);
			// Only constrained (child) objects have relations to refresh, and they are refreshed
			// per source against the whole cache.
			if (simple instanceof Constrained) {
				merged.refreshRealtions(Collections.singletonList(src), (Constrained)simple, readed);
			}
		}

		return addReaded(storage);
	}

	private IRecordStorage addReaded(IRecordStorage storage) {
		return addReaded(storage, false);
	}

	/**
	 * Caches the record and returns the cached instance; null passes through uncached, and a
	 * record without an object uid or a non-empty ROWID_OBJECT fails the Validate checks with
	 * IllegalArgumentException.
	 */
	private IRecordStorage addReaded(IRecordStorage storage, boolean original) {

		if (storage == null) {
			return null;
		}

		Pair<String, String> srcStorageKey = buildKey(storage, original);        
		readed.put(srcStorageKey, storage);

		return readed.get(srcStorageKey);
	}

	/**
	 * With original set the uid gets the "ORIGINAL." prefix, so the stored original and the
	 * preview of one row are kept side by side. Example: uid U and rowid "12 " give ("ORIGINAL.U",
	 * "12").
	 */
	private Pair<String, String> buildKey(IRecordStorage storage, boolean original) {

		Validate.notNull(storage.getBoRecord());
		Validate.notEmpty(storage.getBoRecord().getQuanotroObjectUid());
		Validate.notNull(storage.getBoRecord().getField("ROWID_OBJECT"));
		Validate.notEmpty(storage.getBoRecord().getField("ROWID_OBJECT").getStringValue());

		return new Pair<String, String>(
				(original ? "ORIGINAL." : "") + storage.getBoRecord().getQuanotroObjectUid().trim(), 
				storage.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim());
	}

	/**
	 * Collects the children of a merged parent: the target parent's own children first, then each
	 * source parent's children, re-pointed to the target and added unless the same (uid, rowid) is
	 * already among the target's children. One-to-one relationships return the target's children
	 * only. Pending new children are appended by getPage.
	 */
	private Page<IRecordStorage> readAllMany(IRecordStorage parentRecord, Constrained constrained, Simple child, CoFilterNode childFilterNode) throws StepException {

		Page<IRecordStorage> page = superReadMany(parentRecord, constrained, child, childFilterNode);

		//We are not many ... no overlapping
		if (!constrained.isMany()) {
			return page;
		}

		String uid = parentRecord.getBoRecord().getQuanotroObjectUid().trim();
		String targetRowid = parentRecord.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim();
		// Sources are looked up on the parent object, since they are the parent rows merged into
		// this target.
		Set<String> sources = merged.getSources(constrained.getParent(), targetRowid);

		List<Page<IRecordStorage>> srcPages = new ArrayList<Page<IRecordStorage>>();
		for (String srcRowid: sources) {
			Pair<String, String> srcKey = new Pair<String, String>(uid, srcRowid);

			IRecordStorage srcRecord = readed.get(srcKey);
			if (srcRecord == null) {
				// Source parent record must have been read before
				throw new StepException("SIP-50131", new Object[]{uid.toString() + "["+srcRowid+"]"});
			}

			Page<IRecordStorage> srcPage = superReadMany(srcRecord, constrained, child, childFilterNode);
			srcPages.add(srcPage);
		}

		List<IRecordStorage> allStorages = new ArrayList<IRecordStorage>(page.getRecords());

		// This set holds only the target's own children, so a child met under two source parents
		// is added twice here; readMany later keeps one entry per rowid.
		Set<Pair<String, String>> processedRowids = ImmutableSet.copyOf(FluentIterable.from(page.getRecords())
				.transform(new Function<IRecordStorage, Pair<String, String>>() {
					@Override
					public Pair<String, String> apply(IRecordStorage input) {
						Record boRecord = input.getBoRecord();
						return new Pair<String, String>(
								boRecord.getQuanotroObjectUid().trim(), 
								boRecord.getField("ROWID_OBJECT").getStringValue().trim());
					}
				}));

		for (Page<IRecordStorage> srcPage: srcPages) {
			for (IRecordStorage storage: srcPage.getRecords()) {
				// The FK is rewritten before the record is keyed and cached, so the cached copy
				// already points to the target parent.
				updateFkValueToTargetValue(storage, parentRecord, constrained);

				Record boRecord = storage.getBoRecord();
				Pair<String, String> key = new Pair<String, String>(
						boRecord.getQuanotroObjectUid().trim(), 
						boRecord.getField("ROWID_OBJECT").getStringValue().trim());

				if (!processedRowids.contains(key)) {
					allStorages.add(storage);
				}
				addReaded(storage);
			}
		}

		return getPage(allStorages, parentRecord, child);
	}

	/**
	 * Appends preview records for the children the merge request adds under this parent, looked up
	 * by the child's full name and the trimmed parent rowid; nothing is added when there are none.
	 */
	private Page<IRecordStorage> getPage(List<IRecordStorage> allStorages, IRecordStorage parentRecord, Simple child) {

		Collection<Record> records = (Collection) merged.getNewChildren().get(child.getFullName(), 
				parentRecord.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim());

		// The child's table metadata decides below which copied fields are system columns.
		MrmTable table = stepContext.getMrmRepository().findTableByName(child.getHubObject().getUid().getName());

		if (records != null) {
			for (Record record: records) {
				// Copy the new child: system columns as plain fields, the rest as pending BVT fields
				Record preview = new Record();
				preview.setQuanotroObjectUid(record.getQuanotroObjectUid());

				for (Field field: record.getFields()) {
					if (table.findColumnByName(field.getName()).isSystemColumn(table)) {
						preview.setField(new Field(field.getName(), field.getValue()));
					} else {
						preview.setField(new BeBvtField(new BvtField(field.getName(), field.getValue(), "#pendingId", null, null)));
					}
				}
				BoStorage pendingBo = new BoStorage(preview);

				// Example: parent source path P and child name Addr give "P/Addr/#pendingId"; each
				// new child uses the same key "#pendingId" in its sources map.
				String fullPath = PreviewHelper.getFullPathSource(COUtil.getParentPath(child.getFullName()), 
						parentRecord.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim(), merged.getRelation());
				fullPath = fullPath + "/" + child.getName() + "/" + "#pendingId";
				pendingBo.setSourcesToTarget(Collections.singletonMap("#pendingId", fullPath));
				allStorages.add(pendingBo);
			}
		}

		return getPage(allStorages);
	}

	/**
	 * An empty list yields the shared PreviewPage.EMPTY; otherwise all collected records go into a
	 * single Page sized by the list, so the preview is not split into further pages.
	 */
	private Page<IRecordStorage> getPage(List<IRecordStorage> allStorages) {
		if (allStorages.isEmpty()) {                                
			return PreviewPage.EMPTY;
		} 
		return new Page<IRecordStorage>(allStorages, allStorages.size(), 1, null, allStorages.size());
	}

	/**
	 * readAllMany reuses one filter node for the target parent and each source parent, so the
	 * token left by one read is cleared before the next.
	 */
	private Page<IRecordStorage> superReadMany(IRecordStorage parentRecord, Constrained constrained, 
			Simple child, CoFilterNode childFilterNode) throws StepException {
		// Clear the pager's search token before reading the children
		if (childFilterNode.getPager() != null){
			childFilterNode.getPager().setSearchToken(null);
		}
		return super.readMany(parentRecord, constrained, child, childFilterNode);
	}

	// Update the foreign key value in the preview child BO record values with the value of the target record.
	private void updateFkValueToTargetValue(IRecordStorage child, IRecordStorage tgtRecord, Constrained constrained) {
		// Only many relationships get the FK rewritten; segment 1 of each column name is used as
		// the field name on both records.
		if (constrained.isMany()) {
			String parentColumn = constrained.getParentColumn().getNameSegment(1);
			String childColumn = constrained.getChildColumn().getNameSegment(1);
			Object value = tgtRecord.getBoRecord().getField(parentColumn).getValue();
			child.getBoRecord().getField(childColumn).setValue(value);
		}
	}
	/**
	 * Keeps target children and unmerged children in first-seen order, one per rowid, and drops
	 * source children, since their values appear through their target; unmerged ones are cached.
	 * Example: children T1, S1 (merged into T1) and C3 give T1 and C3, followed by any pending new
	 * children.
	 */
	@Override
    public Page<IRecordStorage> readMany(IRecordStorage parentRecord, Constrained constrained, Simple child, CoFilterNode childFilterNode)
            throws StepException { 
		Page<IRecordStorage> page = readAllMany(parentRecord, constrained, child, childFilterNode);
		
		Map<String, IRecordStorage> allStorages = new LinkedHashMap<String, IRecordStorage>();

		for (IRecordStorage storage: page.getRecords()) {
			String rowid = storage.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim();
			if (merged.isTarget(child, rowid)) {
				String key = storage.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim();
				allStorages.put(key, storage);
			} else if (merged.isSource(child, rowid)) {
				continue;
			}  else {
				allStorages.put(rowid, storage);
				addReaded(storage);
			}
		}
 
		return getPage(new ArrayList<IRecordStorage>(allStorages.values()), parentRecord, child);
	}
	
	/**
	 * Child reads made through a search query are passed through previewData, so merged rows in
	 * the result come back as previews of their targets.
	 */
	@Override
	protected Page<IRecordStorage> readMany(Constrained constrained,
			Simple child, CoFilterNode childFilterNode, StringBuilder builder,
			String cName, String pValue) throws StepException {
		
		Page<IRecordStorage> page = super.readMany(constrained, child, childFilterNode, builder, cName, pValue);
		return previewData(child, page, childFilterNode);
	}

	/**
	 * Example: a page holding S1 and C3, with T1 merging {S1, S2}: C3 is previewed alone, S1 is
	 * noted as merged, and the T1 entry matches through S1, so the page returns C3 and one T1
	 * preview built from T1, S1 and S2 (S2 only when permitted).
	 */
	private Page<IRecordStorage> previewData(Simple child, Page<IRecordStorage> page, CoFilterNode childFilterNode) throws StepException {

		// Raw records are cached first; previews cached later under the same key replace them.
		for (IRecordStorage storage: page.getRecords()) {
			addReaded(storage);
		}

		Set<String> rowids = new HashSet<String>();
		List<IRecordStorage> allStorages = new ArrayList<IRecordStorage>(page.getRecords().size());

		for (IRecordStorage storage: page.getRecords()) {
			String rowid = storage.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim();
			if (!merged.isTarget(child, rowid) && !merged.isSource(child, rowid)) {
				allStorages.add(loadAsPreview(child, childFilterNode, rowid));                  
			} else {
				rowids.add(rowid);
			}
		}

		Map<String, Set<String>> mergedChildren = merged.getSourcesToTarget(child);

		// Drop sources denied by the security filter; targets remain
		for (Set<String> sourceRowids: mergedChildren.values()) {
			removeRowidsThatFailsSecurityFilterValidation(child, sourceRowids.iterator());
		}
		
		// Each merge entry yields at most one preview, even when the page holds the target and
		// several of its sources.
		for (Map.Entry<String, Set<String>> entry : mergedChildren.entrySet()) {                
			if (rowids.contains(entry.getKey()) || Sets.intersection(rowids, entry.getValue()).size() > 0) {
				IRecordStorage storage = previewData(entry.getKey(), entry.getValue(), child, childFilterNode);                    
				allStorages.add(storage);
				addReaded(storage);
			}                
		}
		return getPage(allStorages);
	}
	
	/**
	 * Removes denied rowids through the given iterator, so the collection behind it is changed in
	 * place.
	 */
	private void removeRowidsThatFailsSecurityFilterValidation(Simple child, Iterator<String> iterator) {
		while (iterator.hasNext()) {
			String sourceRowid = iterator.next();
			if (securityFilterSqlValidator.accessDenied(child, sourceRowid)) {
				iterator.remove();
			}			
		}
	}

	/**
	 * Returns the parent class's request unchanged.
	 */
	@Override
	protected SearchQueryRequest createSearchQueryRequest(Simple child,
			StringBuilder builder, String pValue,
			List<HubStateIndicator> stateIndicators, PagerWrapper pager,
			int recordsToReturn) throws StepException {
		SearchQueryRequest request = super.createSearchQueryRequest(
				child, builder, pValue, stateIndicators, pager, recordsToReturn);
		
		return request;
	}
	
	/**
	 * Wraps the rowids in Key data objects and delegates; sources keep the set's iteration order.
	 */
	IRecordStorage previewData(String tgtRowid, Set<String> scrRowids, Simple simple, CoFilterNode childFilterNode) throws StepException {

		Key tgtKey = (Key) stepContext.getRepository().getCsBaseTypes().create("Key");
		tgtKey.setRowid(tgtRowid);

		List<Key> srcKeys = new ArrayList<Key>(scrRowids.size()); 
		for (String rowid: scrRowids) {
			Key srcKey = (Key) stepContext.getRepository().getCsBaseTypes().create("Key");
			srcKey.setRowid(rowid);
			srcKeys.add(srcKey);
		}
		
        return previewData(tgtKey, srcKeys, simple, childFilterNode); 

	}
	
	/**
	 * Reads the target as stored, without preview, and caches it under the "ORIGINAL." key for
	 * getOriginalIfExists.
	 */
	private void cacheOriginal(RecordKey masterRecordKey, Simple simple, CoFilterNode childFilterNode) throws StepException {
		IRecordStorage targetOriginal = super.readOne(masterRecordKey, simple, childFilterNode, false);
		addReaded(targetOriginal, true);
	}
	
	/**
	 * Asks the hub through one PreviewBvtRequest what the target would look like merged with the
	 * given sources, with the target key first in the request. The merge request's overridden
	 * values and then its chosen winners are applied, lineage is optionally added, and every key
	 * gets its source path and merge origin.
	 */
	IRecordStorage previewData(Key tgtKey, List<Key> scrKeys, Simple simple, CoFilterNode childFilterNode) throws StepException {
		String quanotroObjectUid = simple.getHubObject().getUid().toString();
        	PreviewBvtRequest previewBvtRequest = new PreviewBvtRequest();

	        previewBvtRequest.setQuanotroObjectUid(quanotroObjectUid);

	        ArrayList<RecordKey> recordKeys = new ArrayList<RecordKey>();
	        RecordKey masterRecordKey = StepHelper.createRecordKey(tgtKey);

	        // The original is read and cached before the preview call, so it holds the stored row
	        // rather than preview values.
	        if (ReadCoMetadataHelper.shouldAddMergeOrigin(childFilterNode.getContentMetadata())) {
		        cacheOriginal(masterRecordKey, simple, childFilterNode);
	        }
	        
	        recordKeys.add(masterRecordKey);
	        
	        for (Key srcKey : scrKeys) {
	        	recordKeys.add(StepHelper.createRecordKey(srcKey));
	        }
	        
	        previewBvtRequest.setRecordKeyList(recordKeys);
	        previewBvtRequest.setEffectiveDate(params.getEffectiveDate());

			// Example: interaction ab'c gives the clause "HUB_STATE_IND > 0 OR INTERACTION_ID =
			// 'ab''c'", which admits rows with a positive state indicator or rows of this
			// interaction.
			if (StringUtils.isNotEmpty(interactionId)) {
				previewBvtRequest.setFilterClause("HUB_STATE_IND > 0 OR INTERACTION_ID = " + toSqlLiteral(interactionId));
				previewBvtRequest.setInteractionId(interactionId);
				previewBvtRequest.setPromotePairedXrefs(true);
			}
	        
	        PreviewBvtResponse previewBvtResponse = (PreviewBvtResponse) stepContext.getSif().call(previewBvtRequest);

	        Record record = previewBvtResponse.getRecord();
	        
	        // Overrides and winners are looked up by the rowid the response reports, as returned,
	        // without trimming.
	        String rowid = previewBvtResponse.getRecordKey().getRowid();
            	Record overrides = getMerged().getOverrides(simple, rowid);

            	overrideProperties(record, overrides);
                // getWinners(simple).get(rowid) may be null; getBvtFields then returns no fields
                // and the record is left as is.
                overrideWinners(record, getMerged().getWinners(simple).get(rowid));

	        // Enrichment runs after the overrides so that convertToBeBvtField can attribute
	        // overridden fields to the target.
	        if (ReadCoMetadataHelper.shouldAddBvt(childFilterNode.getContentMetadata())) {
                          enrichRecordFromPreviewBvtResponse(record, recordKeys, rowid, overrides);
                }

	        BoStorage response = new BoStorage(record);

	        Map<String, String> sources = new HashMap<String, String>(recordKeys.size());

	        // Start from the merge origin already held by the storage
	        Map<String, List<ParentRowAndChildIdsHolder>> mergeOrigin = new HashMap<String, List<ParentRowAndChildIdsHolder>>(response.getMergeOrigin());
	        
	        // Every requested key, the target included, gets a source path and a merge origin
	        // entry.
	        for (RecordKey key: recordKeys) {
	        	String rowidObject = key.getRowid().trim();
	        	String source = merged.getFullPathSource(simple.getFullName(), rowidObject);
	        	sources.put(rowidObject, source);

	        	List<ParentRowAndChildIdsHolder> origin = PreviewHelper.getMergeOrigin(simple.getFullName(), rowidObject, merged.getRelation());
	    		mergeOrigin.put(rowidObject, origin);
	        	response.setMergeOrigin(mergeOrigin);
	        }

			response.setSourcesToTarget(sources);
			
	        return response;
    }

    /**
     * Quotes the value as an SQL string literal by doubling each single quote; e.g. it's becomes
     * 'it''s'.
     */
    private static String toSqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private void overrideWinners(Record reponse, Record override) throws StepException {
        List<BvtField> bvtFields = getBvtFields(stepContext, override);
        for (BvtField bvtField : bvtFields) {
            reponse.setField(bvtField);
        }
    }

    /**
     * Each override field holds the rowid of the record that wins that field; the winner is
     * fetched by a GetRequest on the override's object uid, and its value is copied into a
     * BeBvtField tagged with the winner rowid. A null override yields an empty list.
     */
    public static List<BvtField> getBvtFields(final StepContext stepContext, final Record override) throws StepException {
        List<BvtField> bvtFields = new ArrayList<BvtField>();
        if (override != null){
            Collection<Field> fields = override.getFields();

            HashMap<String, Record> winnerCache = new HashMap<String, Record>();

            for(Field field : fields){
                String winnderRowID = field.getStringValue();
                // Winners are cached per call, so three fields won by one rowid cost one request.
                Record winnerRecord = winnerCache.get(winnderRowID);
                if(winnerRecord == null) {
                    // --- call GetRequest
                    String uid = override.getQuanotroObjectUid();
                    GetRequest getRequest = new GetRequest();
                    getRequest.setQuanotroObjectUid(uid);
                    RecordKey recordKey = new RecordKey();
                    recordKey.setRowid(winnderRowID);
                    getRequest.setRecordKey(recordKey);
                    GetResponse getResponse = (GetResponse) stepContext.getSif().call(getRequest);
                    ArrayList<Record> records = getResponse.getRecords();
                    // A rowid with no returned record is skipped and not cached, so each further
                    // field naming it sends another request.
                    if (records.isEmpty()) continue;
                    winnerRecord = records.get(0);
                    winnerCache.put(winnderRowID, winnerRecord);
                }
                Field winner = winnerRecord.getField(field.getName());
                BeBvtField beBvtField = new BeBvtField(new BvtField(field.getName(), winner.getValue(), null, null, null));
                beBvtField.setRowidObject(winnderRowID);
                bvtFields.add(beBvtField);
            }
        }
        return bvtFields;
    }

    /**
     * Attributes each BVT field of the preview to the base object that supplied it: xrefs of all
     * requested rowids are loaded, inverted to rowidXref to rowidObject, and each field's
     * rowidLineage is looked up there.
     */
    void enrichRecordFromPreviewBvtResponse(Record record, List<RecordKey> recordKeys, String targetRowid, Record overrides) throws StepException {
        Map<String, List<? extends Row>> xrefsByRowid = loadXrefs(record, recordKeys, "rowidObject,rowidXref");

        // rowidXref to rowidObject
        Map<String, String> xrefsByRowidXref = new HashMap<String, String>();
        for (Map.Entry<String, List<? extends Row>> entry: xrefsByRowid.entrySet()) {
            for (Row xref: entry.getValue()) {
                xrefsByRowidXref.put(xref.getString("ROWID_XREF"), entry.getKey());
            }
        }

        // Iterables.filter gives a lazy view of the record's fields, so converted fields are
        // collected first and set only after the iteration ends, leaving the field collection
        // unchanged while it is read.
        Iterable<BvtField> bvtFields = (Iterable) Iterables.filter(record.getFields(), new Predicate<Field>() {
            @Override
            public boolean apply(Field input) {
                return input instanceof BvtField;
            }
        });

        // Overridden fields are attributed to the target only when both a target rowid and an
        // overrides record exist.
        boolean hasOverrides = StringUtils.isNotEmpty(targetRowid) && overrides != null;

        List<BeBvtField> result = new ArrayList<BeBvtField>();
        for (BvtField field: bvtFields) {
            BeBvtField beBvtField = convertToBeBvtField(xrefsByRowidXref, field, targetRowid, overrides, hasOverrides);
            result.add(beBvtField);
        }

        for (BeBvtField beBvtField: result) {
            record.setField(beBvtField);
        }
    }

    /**
     * Fields already of type BeBvtField, such as winners set by overrideWinners, keep their
     * attribution. Others take the object owning their lineage xref, or null when that lineage is
     * not among the loaded xrefs. An overridden field is attributed to the target instead, with
     * source key, system name and lineage cleared, because its value comes from the override.
     */
    private BeBvtField convertToBeBvtField(Map<String, String> xrefsByRowidXref, BvtField field,
            String targetRowid, Record overrides, boolean hasOverrides) {
        if (field instanceof BeBvtField) {
            return (BeBvtField)field;
        }

        BeBvtField beBvtField = new BeBvtField(field);
        beBvtField.setRowidObject(xrefsByRowidXref.get(field.getRowidLineage()));

        if (hasOverrides && overrides.hasField(field.getName())) {
            beBvtField.setRowidObject(targetRowid);
            beBvtField.setSourceKey(null);
            beBvtField.setSystemName(null);
            beBvtField.setRowidLineage(null);
        }

        return beBvtField;
    }

    /**
     * Loads the requested xref columns for the given rowids from both XREF and PENDING_XREF, so
     * pending xrefs are matched too; the result is keyed by rowid object. Duplicate rowids
     * collapse in the HashSet.
     */
    protected Map<String, List<? extends Row>> loadXrefs(Record record, List<RecordKey> recordKeys, final String fields) throws StepException {

        String uid = record.getQuanotroObjectUid();
        String boName = QuanotroObjectType.getQuanotroObjectName(uid);

        CoFilterNode filterNode = CoFilterHelper.createEmptyFilter(stepContext.getRepository(), boName);

        CoFilterNode xrefFilterNode = CoFilterHelper.createEmptyFilter(stepContext.getRepository(), "XREF");
        xrefFilterNode.setFields(fields);

        filterNode.setObject(Lists.newArrayList(filterNode));

        List<String> rowids = Lists.transform(recordKeys, new Function<RecordKey, String>() {
            @Override
            public String apply(RecordKey input) {
                return input.getRowid();
            }
        });

        return new DataLoaderHelper(stepContext).load(boName,
                new HashSet<String>(rowids),
                xrefFilterNode,
                Arrays.asList("XREF", "PENDING_XREF"),
                TableType.XREF);
     }		
    
    /**
     * Replaces the value of every response field that has a same-named field in the override
     * record; other fields keep their previewed value, and a null override changes nothing.
     */
    private static void overrideProperties(Record reponse, Record override) {
        
        if (override == null) {
    		return;
        }
        
        for(Field field : reponse.getFields()){
        	Field overrideField = override.getField(field.getName());
        	
        	if (override != null && overrideField != null) {
        		field.setValue(overrideField.getValue());
        	}
        }		
	}    

	/**
	 * Throws IllegalStateException when setMerged was not called; the read paths use the field
	 * directly instead of this getter.
	 */
	public RequestToMerge getMerged() {
		if (merged == null) {
			throw new IllegalStateException("MergeRequest is not set!");
		}
		return merged;
	}

	/**
	 * Returns this so setup can chain with setSecurityFilterSqlValidator.
	 */
	public PreviewMergeRecordProvider setMerged(RequestToMerge merged) {
		this.merged = merged;
		return this;
	}

	/**
	 * Must be set before any read, since readOne and the source filtering call the validator
	 * without a null check.
	 */
	public PreviewMergeRecordProvider setSecurityFilterSqlValidator(SecurityFilterSqlValidator securityFilterSqlValidator) {
		this.securityFilterSqlValidator = securityFilterSqlValidator;
		return this;
	}


}
