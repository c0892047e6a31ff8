/*
 * Loads one page of the records related to a root record across a list of relationships, and
 * merges the per-relationship pages into a single page. For each relationship it builds a pager
 * for the records still needed and picks one of four RelatedLoaders, either direct or reverted and
 * either for entities or for relationships. Many-to-many relationships load both entity rows and
 * relationship rows and join them by foreign key. Search tokens and positions for each
 * relationship are kept in a map keyed "name::reverted". That map is seeded lazily from
 * GetRelatedHelper's cache for the incoming search token, updated by wrap, and stored back under
 * the response token at the end of loadEntities. The set* configuration methods should be called
 * before loadEntities, because each load reads them.
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Maps;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.IRecordStorage;
import com.valmeto.mdm.cs.steps.Page;
import com.valmeto.mdm.cs.steps.PagerWrapper;
import com.valmeto.mdm.cs.util.ForeignKey;
import com.valmeto.mdm.datasource.SequenceGenerator;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.common.SipRuntimeException;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.sif.message.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class OneHopeRelatedLoader {

    private StepContext stepContext;

    /**
     * ROWID_OBJECT of the initial record. All four loaders are bound to this id at construction.
     */
    private String rootRowId;

    private String from;

    /**
     * relationshipLabel and entityLabel are handed to the loaders on every load. Only the entity
     * loaders receive entityLabel.
     */
    protected String relationshipLabel;

    protected String entityLabel;

    protected PagerWrapper pager;

    protected final CoRoot coRoot;

    private final GetRelatedParams params;

    /**
     * Starts as an immutable empty map until setShell2types replaces it. The current value is
     * pushed into each loader on every load.
     */
    private Map<String, List<String>> shell2types = Collections.<String, List<String>> emptyMap();

    /**
     * Memoized, so the map is built on the first getCachedData call and the same instance is
     * reused after that. It is a copy, so getMetadata changes stay local until cacheData stores
     * them. With no incoming search token it starts empty. The lazy evaluation means pager and
     * connectionData are already set by the time it runs.
     */
    private Supplier<Map<String, GetRelatedHelper.LoadedRelMetadata>> cachedData = Suppliers.memoize(new Supplier<Map<String, GetRelatedHelper.LoadedRelMetadata>>() {
        @Override
        public Map<String, GetRelatedHelper.LoadedRelMetadata> get() {
            return !StringUtils.isEmpty(pager.getSearchToken())
                    ? new HashMap<String, GetRelatedHelper.LoadedRelMetadata>(
                            GetRelatedHelper.getCachedData(connectionData.getDatabaseId(), pager.getSearchToken()))
                    : new HashMap<String, GetRelatedHelper.LoadedRelMetadata>();
        }
    });

    // user data
    private ConnectionData connectionData;

    // tools
    private RelatedLoader relationshipsLoader;

    private RelatedLoader entitiesLoader;

    private RelatedLoader revertedRelationshipsLoader;

    private RelatedLoader revertedEntitiesLoader;

    /**
     * The pager comes from GetRelatedHelper.getPager, and params supplies states, effective date
     * and loadInactive for every later load.
     */
    OneHopeRelatedLoader(StepContext stepContext, GetRelatedParams params, IRecordStorage initialRecord, CoRoot coRoot)
            throws StepException {
        this.stepContext = stepContext;
        this.coRoot = coRoot;

        this.rootRowId = initialRecord.getBoRecord().getField("ROWID_OBJECT").getStringValue();
        this.pager = GetRelatedHelper.getPager(stepContext, params);
        this.params = params;
        connectionData = stepContext.getConnectionData();
        relationshipsLoader = new RelationshipsLoader(stepContext, rootRowId);
        entitiesLoader = new EntityLoader(stepContext, rootRowId);
        revertedRelationshipsLoader = new RevertedRelationshipsLoader(stepContext, rootRowId);
        revertedEntitiesLoader = new RevertedEntityLoader(stepContext, rootRowId);
    }

    public OneHopeRelatedLoader setFilterForPendingRels(Map<CORelationship<?>, Set<String>> filterForPendingRels) {
        // Copies the map once and gives the same copy to both relationship loaders, so later
        // changes to the caller's map do not reach them. Null becomes an empty map.
        Map<CORelationship<?>, Set<String>> buffer = filterForPendingRels == null
                ? Collections.<CORelationship<?>, Set<String>> emptyMap()
                : new HashMap<CORelationship<?>, Set<String>>(filterForPendingRels);
        relationshipsLoader.setFilterForPendingRels(buffer);
        revertedRelationshipsLoader.setFilterForPendingRels(buffer);
        return this;
    }

    /**
     * Only the relationship loaders receive the interaction id. The entity loaders are not told.
     */
    public OneHopeRelatedLoader setInteractionId(String interactionId) {
        relationshipsLoader.setInteractionId(interactionId);
        revertedRelationshipsLoader.setInteractionId(interactionId);
        return this;
    }

    /**
     * Fills one page by walking the relationships in order. Example: recordsToReturn is 10 and
     * returnTotal is true. Relationship A returns 6 rows, so 4 more are requested from B. B
     * returns 4, the page is full, and total mode starts. Relationship C is then asked for 0 rows,
     * and only its total is added. Without returnTotal the loop stops right after B.
     */
    Page<RelatedStorage> loadEntities(List<GetRelatedHelper.RelationshipMetadataHolder> rels) throws StepException {
        int firstRecord = pager.getFirstRecord();
        int pageSize = 0;
        int loadedRecordsNumber = 0;
        Page<RelatedStorage> relStorage;
        List<Page<RelatedStorage>> pages = new ArrayList<>();
        boolean returnTotal = pager.isReturnTotal();
        Set<String> processedRelations = new HashSet<>();
        boolean totalCalcMode = false;
        int remainingRecordsCount = 0;
        for (GetRelatedHelper.RelationshipMetadataHolder relHolder : rels) {
            boolean reverted = relHolder.isReverted();
            // Each call asks only for the records still missing from the page.
            relStorage = loadEntities(relHolder.getRel(), firstRecord,
                    pager.getRecordsToReturn() - loadedRecordsNumber, returnTotal, reverted);
            processedRelations.add(relHolder.getRel().getName());
            pageSize = relStorage.getRecords().size();
            // In total mode, pages are queried only for their totals, and their records are
            // discarded.
            if (!totalCalcMode) {
                pages.add(relStorage);
            } else {
                remainingRecordsCount += relStorage.getTotalCount() == null ? 0 : relStorage.getTotalCount();
            }
            // Moves the start position past the relationships already consumed before the next one
            // is asked.
            firstRecord = getFirstRecord(firstRecord, pageSize, relStorage.getTotalCount(), loadedRecordsNumber);
            loadedRecordsNumber += pageSize;
            if (loadedRecordsNumber < pager.getRecordsToReturn()) {
                continue;
            } else if (!returnTotal) {
                break;
            }
            // we have page of size recordsToReturn - now we need to calculate
            // totalCount
            totalCalcMode = true;
        }

        Page<RelatedStorage> response = mergePages(pages, remainingRecordsCount);
        // Stores the updated per-relationship tokens under the response token, so a follow-up
        // request with that token resumes each relationship where it stopped.
        cacheData(response.getSearchToken(), getCachedData());

        return response;
    }

    /**
     * Works out the start position for the next relationship. If any rows were loaded, or the
     * start is 1 or less, the next relationship starts at 1. Example: firstRecord 15 with an empty
     * page from a relationship whose total is 10 gives 5 for the next one. firstRecord 8 with a
     * total of 10 gives 1.
     */
    protected static int getFirstRecord(int firstRecord, int pageSize, Integer totalCount, int loadedRecordsNumber) {
        if (firstRecord <= 1 || pageSize > 0 || loadedRecordsNumber > 0) {
            return 1;
        }
        // At this point pageSize is 0, so this throws when the total is unknown or negative,
        // because then the number of rows to skip cannot be worked out.
        if (totalCount == null || totalCount < pageSize) { // cannot calculate
                                                           // amount of records
                                                           // to skip in this
                                                           // case
            throw new IllegalArgumentException(String.format(
                    "firstRecord=%1$s; pageSize=%2$s; totalCount=%3$s; totalCount must be >= pageSize if firstRecord > 1",
                    firstRecord, pageSize, totalCount));
        }
        if (firstRecord > totalCount) {
            return firstRecord -= totalCount;
        } else {
            return 1;
        }
    }

    private void cacheData(String token, Map<String, GetRelatedHelper.LoadedRelMetadata> metadata) {
        GetRelatedHelper.cacheData(connectionData.getDatabaseId(), token, metadata);
    }

    /**
     * Concatenates the non-empty pages in order. The result reports the caller's original
     * firstRecord, and it reuses the incoming search token or creates one on the first request.
     */
    private Page<RelatedStorage> mergePages(List<Page<RelatedStorage>> pages, int remainingRecordsCount) {
        List<RelatedStorage> records = new ArrayList<>();
        for (Page<RelatedStorage> page : pages) {
            if (page.getPageSize() == 0) {
                continue;
            }
            records.addAll(page.getRecords());
        }
        String token = pager.getSearchToken();

        if (StringUtils.isEmpty(token)) {
            // A new token is drawn from the row-id sequence. Failures surface as
            // SipRuntimeException from createToken.
            token = createToken();
        }

        return new Page<RelatedStorage>(records, getTotalCount(pages, remainingRecordsCount), pager.getFirstRecord(),
                token, records.size());
    }

    /**
     * Null when totals were not requested. Otherwise it adds up the kept pages' totals and the
     * totals counted in total mode, counting a null total as 0.
     */
    private Integer getTotalCount(List<Page<RelatedStorage>> pages, int remainingRecordsCount) {
        Integer result = null;
        if (pager.isReturnTotal()) {
            result = remainingRecordsCount;
            for (Page<RelatedStorage> page : pages) {
                result += page.getTotalCount() == null ? 0 : page.getTotalCount();
            }
        }
        return result;
    }

    /**
     * Builds a fresh Pager through the repository's base types for a single relationship call.
     */
    private PagerWrapper createPager(String searchToken, int firstRecord, int recordsToReturn, boolean returnTotal) {
        Pager currentPager = (Pager) stepContext.getRepository().getCsBaseTypes().createObject("Pager");
        currentPager.setFirstRecord(firstRecord);
        currentPager.setRecordsToReturn(recordsToReturn);
        currentPager.setSearchToken(searchToken);
        currentPager.setReturnTotal(returnTotal);
        return new PagerWrapper(currentPager);
    }

    /**
     * The shared loader instance is reconfigured before every call, so settings from an earlier
     * relationship are overwritten rather than accumulated.
     */
    private RelatedLoader getEntitiesLoader(PagerWrapper currentPager, boolean reverted) {
        RelatedLoader loader = reverted ? revertedEntitiesLoader : entitiesLoader;
        return loader.setHubStateIndicators(params.getRecordStates())
                .setRelationshipLabel(relationshipLabel)
                .setShell2types(shell2types)
                .setEntityLabel(entityLabel)
                .setPager(currentPager)
                .setEffectiveDate(params.getEffectiveDate())
                .setLoadInactive(params.isLoadInactive())
                .setFrom(from);
    }

    private RelatedLoader getRelationshipsLoader(PagerWrapper currentPager, boolean reverted) {
        RelatedLoader loader = reverted ? revertedRelationshipsLoader : relationshipsLoader;
        return loader.setHubStateIndicators(params.getRecordStates())
                .setRelationshipLabel(relationshipLabel)
                .setPager(currentPager)
                .setEffectiveDate(params.getEffectiveDate())
                .setLoadInactive(params.isLoadInactive())
                .setShell2types(shell2types)
                .setFrom(from);
    }

    private Page<RelatedStorage> loadEntities(CORelationship rel, int firstRecord, int recordsToReturn,
            boolean returnTotal, boolean reverted) throws StepException {
        // Resumes from the tokens saved for this relationship and direction. Missing metadata
        // means both tokens are null and loading starts fresh.
        GetRelatedHelper.LoadedRelMetadata metadata = getCachedData().get(getMetadataKey(rel, reverted));
        String relToken = metadata == null ? null : metadata.relatinshipToken;
        String entityToken = metadata == null ? null : metadata.entityToken;

        // The entity pager and the relationship pager start at the same position with the same
        // count.
        PagerWrapper relPager = createPager(relToken, firstRecord, recordsToReturn, returnTotal);
        PagerWrapper entityPager = createPager(entityToken, firstRecord, recordsToReturn, returnTotal);

        // Many-to-many relationships load entity rows first and then relationship rows, and join
        // them. Other relationships are represented by their entity rows alone.
        return GetRelatedHelper.isM2M(rel)
                ? wrap(rel, getEntitiesLoader(entityPager, reverted).load(rel),
                        getRelationshipsLoader(relPager, reverted).load(rel), reverted)
                : wrap(rel, getEntitiesLoader(entityPager, reverted).load(rel), reverted);
    }

    private Page<RelatedStorage> wrap(CORelationship rel, Page<Record> entities, boolean reverted) {
        List<RelatedStorage> response = new ArrayList<>(entities.getRecords().size());
        for (Record record : entities.getRecords()) {
            response.add(new RelatedStorage(rel, record, reverted));
        }

        // getMetadata creates the entry if it is missing. The entry lives in the cached map, so
        // these values are saved by cacheData.
        GetRelatedHelper.LoadedRelMetadata metadata = getMetadata(rel, reverted);
        metadata.entityToken = entities.getSearchToken();
        metadata.entityFirstRecord = entities.getFirstRecord();
        metadata.entityRecordsTotal = entities.getPageSize();

        return new Page<RelatedStorage>(response, entities.getTotalCount(), entities.getFirstRecord(),
                entities.getSearchToken(), entities.getPageSize());
    }

    /**
     * Joins relationship rows to entity rows through the relationship's foreign key. Relationship
     * rows without a matching entity are dropped. Maps.uniqueIndex throws IllegalArgumentException
     * if two entities share the same key value.
     */
    Page<RelatedStorage> wrap(CORelationship rel, Page<Record> entities, Page<Record> relationships, boolean reverted) {
        List<RelatedStorage> response = new ArrayList<>(relationships.getRecords().size());
        // Reverted traversal follows the constraint on the from side, and normal traversal follows
        // the to side.
        ForeignKey toKey = reverted
                ? new ForeignKey(rel.getFrom().getConstraint())
                : new ForeignKey(rel.getTo().getConstraint());

        Map<String, Record> entitiesToRels = Maps.uniqueIndex(
                entities.getRecords(),
                (record) -> record.getField(toKey.getParentColumn()).getValue().toString());

        for (Record relationship : relationships.getRecords()) {
            // Both keys are compared as strings, so the join does not depend on the column value
            // types.
            String key = relationship.getField(toKey.getChildColumn()).getValue().toString();
            Record entity = entitiesToRels.get(key);
            if (entity != null) {
                response.add(new RelatedStorage(rel, entity, relationship, reverted));
            }
        }

        GetRelatedHelper.LoadedRelMetadata metadata = getMetadata(rel, reverted);
        metadata.entityToken = entities.getSearchToken();
        metadata.entityFirstRecord = entities.getFirstRecord();
        metadata.entityRecordsTotal = entities.getPageSize();
        metadata.relatinshipToken = relationships.getSearchToken();
        metadata.relationshipFirstRecord = relationships.getFirstRecord();
        metadata.relationshipRecordsTotal = relationships.getPageSize();

        // The joined page takes its token and position from the relationship rows, because those
        // rows drive the result.
        return new Page<RelatedStorage>(
                response,
                getRecordsNumber(entities, relationships),
                relationships.getFirstRecord(),
                relationships.getSearchToken(),
                relationships.getPageSize());
    }

    /**
     * Example: 12 relationships and 9 entities give 9. If either total is unknown, the result is
     * null.
     */
    protected Integer getRecordsNumber(Page<Record> entities, Page<Record> relationships) {
        Integer relCount = relationships.getTotalCount();
        Integer entitiesCount = entities.getTotalCount();
        if (relCount == null || entitiesCount == null) {
            return null;
        }

        return Math.min(relCount, entitiesCount);
    }

    protected GetRelatedHelper.LoadedRelMetadata getMetadata(CORelationship rel, boolean reverted) {
        Map<String, GetRelatedHelper.LoadedRelMetadata> metadataMap = getCachedData();
        String metadataKey = getMetadataKey(rel, reverted);
        GetRelatedHelper.LoadedRelMetadata metadata = metadataMap.get(metadataKey);
        if (metadata == null) {
            metadata = new GetRelatedHelper.LoadedRelMetadata();
            metadataMap.put(metadataKey, metadata);
        }
        return metadata;
    }

    /**
     * For example, "OWNS::true" for the reverted direction, so each relationship keeps separate
     * state per direction.
     */
    private String getMetadataKey(CORelationship rel, boolean reverted) {
        return rel.getName() + "::" + reverted;
    }

    protected OneHopeRelatedLoader setRelationshipLabel(String relationshipLabel) {
        this.relationshipLabel = relationshipLabel;
        return this;
    }

    protected OneHopeRelatedLoader setEntityLabel(String entityLabel) {
        this.entityLabel = entityLabel;
        return this;
    }

    /**
     * The first call triggers the memoized load from the helper cache, and later calls return the
     * same mutable map.
     */
    protected Map<String, GetRelatedHelper.LoadedRelMetadata> getCachedData() {
        return cachedData.get();
    }

    /**
     * Overwrites default memoized one
     */
    protected OneHopeRelatedLoader setCachedData(Map<String, GetRelatedHelper.LoadedRelMetadata> cachedData) {
        // Later metadata reads and writes, including the map passed to cacheData, use this map in
        // place of the cache-backed one.
        this.cachedData = Suppliers.ofInstance(cachedData);
        return this;
    }

    private String createToken() {
        try {
            return SequenceGenerator.generateNextRowid(1, connectionData, null);
        } catch (DataAccessException e) {
            // Turns the checked data-access failure into an unchecked exception and keeps its
            // error code.
            throw new SipRuntimeException(e.getErrorCode(), null, null, e);
        }
    }

    /**
     * Takes effect on the next load, when getEntitiesLoader or getRelationshipsLoader passes it to
     * the loader.
     */
    public OneHopeRelatedLoader setShell2types(Map<String, List<String>> shell2types) {
        this.shell2types = shell2types;
        return this;
    }

    public OneHopeRelatedLoader setFrom(String from) {
        this.from = from;
        return this;
    }
}
