/*
 * Answers a get-related request for one business entity by resolving its composite root, reading
 * the starting record in any hub state, and choosing the relationships that pass the type, entity,
 * direction and READ-privilege filters. Those relationships go to OneHopeRelatedLoader, which
 * returns a page of related records. Each loaded record becomes a RelatedEntity carrying the
 * projected entity, its relationship object, both labels and a relationship type. The list is
 * wrapped in a RelatedEntityPager with paging data copied from the loader's page. The fluent
 * setters for from, pending-relationship filters and interaction id only feed the loader, so they
 * must be called before process().
 */
package com.valmeto.mdm.cs.steps.getrelated;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.SdoTypes;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.server.invoker.ViewRoot;
import com.valmeto.mdm.cs.steps.CoFilterHelper;
import com.valmeto.mdm.cs.steps.IRecordStorage;
import com.valmeto.mdm.cs.steps.LabelFormatter;
import com.valmeto.mdm.cs.steps.Page;
import com.valmeto.mdm.cs.steps.PagerWrapper;
import com.valmeto.mdm.cs.steps.ProjectionCOChecker;
import com.valmeto.mdm.cs.steps.ProjectionCoCore;
import com.valmeto.mdm.cs.steps.ReadCORecordProvider;
import com.valmeto.mdm.cs.steps.RecordProvider;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.steps.getrelated.GetRelatedHelper.RelationshipMetadataHolder;
import com.valmeto.mdm.cs.steps.meta.MetadataHelper;
import com.valmeto.mdm.cs.util.CompositeRecordToCoConverter;
import com.valmeto.mdm.cs.util.RecordToCoConverter;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.Pager;
import com.valmeto.mdm.sdo.co.base.RelatedEntity;
import com.valmeto.mdm.sdo.co.base.RelatedEntityPager;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.AuthorizationDecision;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.QuanotroObjectType;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@SuppressWarnings("Guava")
public class GetRelatedCore {
    /**
     * Every hub state, so the starting record is found whether it is active, pending or deleted.
     */
    private static final List<String> ALL_STATES = Arrays.asList(HubStateIndicator.ACTIVE.getName(), HubStateIndicator.PENDING.getName(), HubStateIndicator.DELETED.getName());
    private final StepContext stepContext;
    private final GetRelatedParams params;
    /**
     * Passed unchanged to the loader's setFrom in process(); stays null unless setFromTo is called
     * first.
     */
    private String from;

    /**
     * Splits a requested relationship type at the dot after its leading word characters: the word
     * is the shell and the rest is the type, so "Rel.A.B" gives shell "Rel" and type "A.B"; a
     * string without such a dot does not match.
     */
    private static final Pattern PATTERN = Pattern.compile("(?<shell>\\w+)\\.(?<type>.*)");
    /**
     * Per-relationship value sets handed to the loader for pending relationships; empty until
     * setFilterForPendingRels supplies some.
     */
    private Map<CORelationship<?>, Set<String>> filterForPendingRels = Collections.emptyMap();

    private String interactionId = null;

    public GetRelatedCore setFromTo(String fromTo) {
        this.from = fromTo;
        return this;
    }

    public GetRelatedCore setFilterForPendingRels(Map<CORelationship<?>, Set<String>> filterForPendingRels) {
        // Null becomes an empty map; otherwise the map is copied into a HashMap, so later puts on
        // the caller's map do not reach this instance (the value sets themselves are shared).
        this.filterForPendingRels = filterForPendingRels == null ? Collections.<CORelationship<?>, Set<String>>emptyMap() : new HashMap<>(filterForPendingRels);
        return this;
    }

    /**
     * Creator for GetRelated core logic class
     *
     * @param stepContext step invocation context
     * @param params parameters of this step
     */
    public GetRelatedCore(StepContext stepContext, GetRelatedParams params) {
        this.stepContext = stepContext;
        this.params = params;
    }

    /**
     * Main method of this class
     *
     * @return <code>Pager</code> object with paged result set.The object has the following format: {@code <Pager>
     *         <Data>RelatedEntity</Data> ....... <Data>RelatedEntity</Data> </Pager>}
     * @throws StepException
     */
    public RelatedEntityPager process() throws StepException {
        MetadataHelper helper = new MetadataHelper(stepContext);
        BusinessEntityKey businessEntityKey = params.getBusinessEntityKey();
        Key beKey = businessEntityKey.getKey();
        // Uses the request's pager when present, else a new empty one; only its records-to-return
        // value is read here.
        PagerWrapper pager = GetRelatedHelper.getPager(stepContext, params);

        CoRoot coRoot = resolveBeName(businessEntityKey);

        RecordProvider recordProvider = new ReadCORecordProvider(stepContext);

        // An empty filter on the root, narrowed to the requested key, so readOne fetches just the
        // starting record.
        CoFilterNode coFilterNode = CoFilterHelper.createEmptyFilter(stepContext.getRepository(), coRoot.getName());
        coFilterNode.setRecordState(ALL_STATES); // record state is not important
        coFilterNode.setKey(beKey);
        IRecordStorage initialRecord = recordProvider.readOne(coFilterNode);

        int recordsToReturn = pager.getRecordsToReturn();

        // The loader gets the starting record, the resolved root and every request setting,
        // including the shell-to-types map built from the requested relationship types.
        OneHopeRelatedLoader loader =
            new OneHopeRelatedLoader(stepContext, params, initialRecord, coRoot).setEntityLabel(params.getEntityLabel())
                .setRelationshipLabel(params.getRelationshipLabel()).setShell2types(shell2types()).setFrom(from)
                .setFilterForPendingRels(filterForPendingRels).setInteractionId(interactionId);

        // Relationships leaving the root, plus reverted copies of self-relationships, after all
        // four predicates.
        List<RelationshipMetadataHolder> rels = getRelationsFiltered(helper, coRoot.getName());
        Page<RelatedStorage> allRecords = loader.loadEntities(rels);
        // Rebuilds the page with the caller's records-to-return as its page size, keeping records,
        // total, first record and search token from the loader.
        Page<RelatedStorage> page =
            new Page<RelatedStorage>(allRecords.getRecords(), allRecords.getTotalCount(), allRecords.getFirstRecord(),
                allRecords.getSearchToken(), recordsToReturn);
        return processRecords(initialRecord, page);
    }

    /**
     * Looks the name up as a composite object first; if none exists it is treated as a view name
     * and mapped to that view's composite root. Throws StepException SIP-50131 with the name when
     * neither lookup yields a root.
     */
    private CoRoot resolveBeName(BusinessEntityKey businessEntityKey) throws StepException {
        String beName = businessEntityKey.getName();
        CoRoot coRoot = (CoRoot) stepContext.getRepository().getCoElement(beName);

        if (coRoot == null) {
            ViewRoot viewRoot = (ViewRoot) stepContext.getRepository().getViewElement(beName);
            if (viewRoot != null) {
                coRoot = (CoRoot) stepContext.getRepository().getCoElement(viewRoot.getCoRootName());
            }
        }
        if (coRoot == null) {
            throw new StepException("SIP-50131", new Object[]{beName});
        }
        return coRoot;
    }

    /**
     * Groups requested relationship types by shell: ["Rel.A", "Rel.B", "Other"] gives {Rel=[A,
     * B]}, and "Other", which does not match PATTERN, is dropped. An empty request yields an empty
     * map.
     */
    private Map<String, List<String>> shell2types() {
        Map<String, List<String>> shell2types = new HashMap<String, List<String>>();
        List<String> relationshipTypes = params.getRelationshipTypes();
        for (String relationshipType : relationshipTypes) {
            Matcher matcher = PATTERN.matcher(relationshipType);
            if (matcher.matches()) {
                String shell = matcher.group("shell");
                String type = matcher.group("type");
                // Creates the list on the first type seen for a shell so later types for it append
                // to the same list.
                shell2types.putIfAbsent(shell, new ArrayList<String>());
                shell2types.get(shell).add(type);
            }
        }
        return shell2types;
    }

    /**
     * Keeps a relationship when no types were requested, when its name is listed exactly, or when
     * any listed type starts with its name plus a dot; so a request for "Rel.A" keeps relationship
     * "Rel".
     */
    @SuppressWarnings("unused")
    private Predicate<RelationshipMetadataHolder> getRelationshipTypesPredicate() {
        final Set<String> types = new HashSet<String>(params.getRelationshipTypes());
        return new Predicate<RelationshipMetadataHolder>() {
            @Override
            public boolean test(RelationshipMetadataHolder input) {
                return types.isEmpty() || types.contains(input.getRel().getName()) ||
                    types.stream().anyMatch(t -> t.startsWith(input.getRel().getName() + "."));
            }
        };
    }

    /**
     * Hierarchy relationships pass only if the caller has READ privilege on the owning hierarchy,
     * checked through a resource uid built from the ORS id and the hierarchy name; every other
     * relationship kind passes.
     */
    @SuppressWarnings("unused")
    private Predicate<RelationshipMetadataHolder> getSamPredicate() {
        return new Predicate<RelationshipMetadataHolder>() {
            @Override
            public boolean test(RelationshipMetadataHolder input) {
                com.quanotro.mrm.repository.beans.schema.CORelationship rel = input.getRel();
                if (rel instanceof COHierarchyRelationship) {
                    String resourceUid = SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(),
                        QuanotroObjectType.CO_HIERARCHY.makeUid(((COHierarchy) rel.getParent()).getName()));
                    SecureResource resource = new SecureResource(resourceUid);
                    AuthorizationDecision decision = stepContext.getAuthorizationDecision(resource, PrivilegeType.READ);
                    return decision.isAllowed();
                } else {
                    return true;
                }
            }
        };
    }



    /**
     * Checks the entity at the far end of the hop, which is the from side for a reverted holder
     * and the to side otherwise. An empty requested set accepts every entity.
     */
    @SuppressWarnings("unused")
    private Predicate<RelationshipMetadataHolder> getEntityTypesPredicate() {
        final Set<String> types = new HashSet<String>(params.getEntityTypes());
        return new Predicate<RelationshipMetadataHolder>() {
            @Override
            public boolean test(RelationshipMetadataHolder input) {
                String entityName = input.isReverted() ?
                    input.getRel().getFrom().getDataObject().getObject() :
                    input.getRel().getTo().getDataObject().getObject();
                return types.isEmpty() || types.contains(entityName);
            }
        };
    }

    /**
     * With no requested entity types this runs one metadata query with a null finish; otherwise it
     * runs one query per entity type and appends the results in that order. Both branches return a
     * mutable list, which getRelationsFiltered relies on when it appends reverted holders.
     */
    @SuppressWarnings("unused")
    private List<RelationshipMetadataHolder> getRelations(final MetadataHelper helper,
                                                          final String start) {
        if (params.getEntityTypes().isEmpty()) {
            return Lists.newArrayList(getRelationsIterator(helper, start, null));
        } else {
            List<RelationshipMetadataHolder> unFilteredRels = new ArrayList<RelationshipMetadataHolder>();
            for (String finish : params.getEntityTypes()) {
                unFilteredRels.addAll(getRelationsIterator(helper, start, finish).toList());
            }
            return unFilteredRels;
        }
    }

    /**
     * Wraps each relationship between start and finish, marking it reverted when start is not its
     * from side.
     */
    @SuppressWarnings("unused")
    protected FluentIterable<RelationshipMetadataHolder> getRelationsIterator(final MetadataHelper helper,
                                                                              final String start,
                                                                              final String finish) {
        return FluentIterable.from(helper.getFilteredRels(start, finish)).transform(
            relationship -> new RelationshipMetadataHolder(relationship,
                GetRelatedHelper.isReverted(relationship, start)));
    }

    /**
     * Reverted copies of self-relationships are appended before filtering so they go through the
     * same predicates, which run in the order type, entity, direction, privilege.
     */
    @SuppressWarnings("unused")
    protected List<RelationshipMetadataHolder> getRelationsFiltered(final MetadataHelper helper,
                                                                     final String start) {
        List<RelationshipMetadataHolder> unFilteredRels = getRelations(helper, start);
        List<RelationshipMetadataHolder> reverted = GetRelatedHelper.generateReverted(unFilteredRels, params.isHonorDirection());
        unFilteredRels.addAll(reverted);
        return unFilteredRels.stream()
            .filter(getRelationshipTypesPredicate())
            .filter(getEntityTypesPredicate())
            .filter(getDirectionalPredicate())
            .filter(getSamPredicate()).collect(Collectors.toList());
    }

    /**
     * Rejects a holder only when direction is honored, the relationship is directed and the holder
     * is reverted; e.g. with honorDirection true, a directed relationship reached from its to side
     * is dropped.
     */
    @SuppressWarnings("unused")
    private Predicate<RelationshipMetadataHolder> getDirectionalPredicate() {
        final boolean honorDirection = params.isHonorDirection();
        return new Predicate<RelationshipMetadataHolder>() {
            @Override
            public boolean test(RelationshipMetadataHolder relationshipMetadataHolder) {
                return !relationshipMetadataHolder.getRel().isDirected() || !honorDirection ||
                    !relationshipMetadataHolder.isReverted();
            }
        };
    }

    /**
     * Converts each loaded record in page order, then copies first record, search token and page
     * size onto the result; the record count is set only when the loader reported a total.
     */
    private RelatedEntityPager processRecords(IRecordStorage initialRecord,
                                              Page<RelatedStorage> page) throws StepException {
        List<RelatedEntity> dataObjects = new ArrayList<RelatedEntity>();
        for (RelatedStorage relatedStorage : page.getRecords()) {
            RelatedEntity relatedEntity = wrapWithRelatedEntity(initialRecord, relatedStorage);
            dataObjects.add(relatedEntity);
        }

        RelatedEntityPager pagerObject = GetRelatedHelper.createPagerObject(stepContext, dataObjects);

        ((Pager) pagerObject).setFirstRecord(page.getFirstRecord());
        ((Pager) pagerObject).setSearchToken(page.getSearchToken());
        ((Pager) pagerObject).setPageSize(page.getPageSize());
        if (page.getTotalCount() != null) {
            ((Pager) pagerObject).setRecordCount(page.getTotalCount());
        }
        return pagerObject;
    }

    /**
     * Shared lookup for both entity and relationship composites in wrapWithRelatedEntity.
     */
    protected Composite getCoRoot(final String rootName) {
        return (Composite) stepContext.getRepository().getCoElement(rootName);
    }

    /**
     * Builds the entity side by wrapping the projected root record in an ORS CO object under the
     * entity name, then labels it. The relationship side is converted from whichever record holds
     * the relationship data. The relationship type is the relationship name, suffixed with its
     * type column value when the relationship has a type field.
     */
    private RelatedEntity wrapWithRelatedEntity(IRecordStorage initialRecord,
                                                RelatedStorage relatedStorage) throws StepException {
        SdoTypes coBaseTypes = stepContext.getRepository().getCoBaseTypes();
        RelatedEntity relatedEntity = coBaseTypes.create(RelatedEntity.class);
        Record entity = relatedStorage.getEntity();
        String entityName = relatedStorage.getEntityCoName();
        Composite compositeEntity = getCoRoot(entityName);
        DataObject coEntity = stepContext.getRepository().getCoOrsTypes().createObject(entityName);
        DataObject coEntityRoot = sifRecordToSdo(compositeEntity, entity);
        coEntity.setDataObject(entityName, coEntityRoot);
        MrmRepository mrmRepository = stepContext.getMrmRepository();
        LabelFormatter labelFormatter = new LabelFormatter(mrmRepository);
        String entityLabel = labelFormatter.getExistsLabel(compositeEntity, coEntityRoot);
        relatedEntity.setBusinessEntity((CompositeObjectBase) coEntity);
        relatedEntity.setEntityLabel(entityLabel);
        relatedEntity.setEntityType(entityName);

        CORelationship coRelationship = relatedStorage.getCoRelationship();
        BEField relTypeField = coRelationship.getRelTypeField(mrmRepository);
        String relationshipName = coRelationship.getName();
        Composite compositeRel = getCoRoot(relationshipName);
        Record relationshipRecord;
        // A many-to-many relationship has its own record; for a reverted one-hop relationship the
        // related entity's record holds it, otherwise the starting record does.
        if (relatedStorage.isM2M()) {
            relationshipRecord = relatedStorage.getRelationship();
        } else if (relatedStorage.isReverted()) {
            relationshipRecord = relatedStorage.getEntity();
        } else {
            relationshipRecord = initialRecord.getBoRecord();
        }
        DataObject coRelRoot = sifRecordToSdo(compositeRel, relationshipRecord);
        relatedEntity.setRelationship((BaseObject) coRelRoot);

        String relationshipType = relationshipName;
        // E.g. if the type column holds "X", the type becomes "RelName.X"; if that column is
        // absent from the record, the plain name is kept.
        if (relTypeField != null) {
            String uidColumn = relTypeField.getMetadata(mrmRepository).getUidColumn();
            // Segment 1 of the uid column is the column name looked up in the record.
            String columnName = QuanotroObjectType.getQuanotroObjectNameSegment(uidColumn, 1);
            Field field = relationshipRecord.getField(columnName);
            if (field != null) {
                relationshipType = relationshipName + "." + field.getStringValue();
            }
        }
        relatedEntity.setRelationshipType(relationshipType);

        String relLabel = labelFormatter.getExistsLabel(compositeRel, coRelRoot);
        relatedEntity.setRelationshipLabel(relLabel);

        return relatedEntity;
    }

    /**
     * Converts a SIF record into a CO data object for the composite, adds its foreign keys as
     * one-children, then projects it through a CoFilter built on the same empty node.
     */
    private DataObject sifRecordToSdo(Composite composite,
                                      Record record) throws StepException {
        CoFilter coFilter = stepContext.getRepository().getCsBaseTypes().create(CoFilter.class);
        CoFilterNode node = CoFilterHelper.createEmptyFilter(stepContext.getRepository(), composite.getName());
        coFilter.setObject(node);
        RecordToCoConverter converter =
            new CompositeRecordToCoConverter(stepContext, params.isReadSystemFields(), composite)
                .setCoFilterNode(node).setRecordType(ProjectionCOChecker.RecordType.BO);
        DataObject dataObject = converter.convert(record);
        StepHelper.addForeignKeysAsOneChildren(stepContext, dataObject, composite, record);

        // Set after conversion, so in labels-only mode it narrows only the projection, down to
        // rowidObject.
        if (params.isLabelsOnly()) {
            node.setFields("rowidObject");
        }

        return new ProjectionCoCore(dataObject, coFilter, params.isReadSystemFields(), stepContext).projectCO();

    }

    public String getInteractionId() {
        return interactionId;
    }

    /**
     * Handed to the loader inside process(), so it must be set before process() is called.
     */
    public GetRelatedCore setInteractionId(String interactionId) {
        this.interactionId = interactionId;
        return this;
    }
}
