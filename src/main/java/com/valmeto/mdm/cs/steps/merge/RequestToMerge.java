package com.valmeto.mdm.cs.steps.merge;

import com.google.common.collect.Table;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Child;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.IRecordStorage;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.sdo.co.base.KeysAndOverrides;
import com.valmeto.mdm.sdo.co.base.MergeKeys;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.util.Pair;
import com.quanotro.sif.message.Record;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The merge a request asks for: the records merged into the entity's root record and into records
 * of its child nodes, each node known by its full name; the values of the entity the request gives,
 * which win over those of the merged records (the overrides of each record, by its rowid); and, as
 * a preview reads the records, the parent each child record was read under.
 */
public class RequestToMerge extends MergedDataInfo {

    public RequestToMerge(BusinessEntityKey beKey) {
        super(beKey);
    }

    /**
     * @param keysAndOverrides the keys of the records merged into the root, the records merged into
     *        child records, and the entity with the overrides; may be null
     * @param previousSources the records merged into the root before, those of a pending merge:
     *        the ones the request does not name any more are taken out of the merge
     * @throws StepException SIP-50103 for a merge into a node the entity does not have, SIP-50131 for
     *         a key without a rowid
     */
    public static RequestToMerge create(StepContext stepContext, BusinessEntityKey beKey,
            KeysAndOverrides keysAndOverrides, Collection<String> previousSources) throws StepException {
        RequestToMerge request = new RequestToMerge(beKey);
        Map<String, Pair<Key, Boolean>> rootSources = new LinkedHashMap<>();
        for (String previous : previousSources) {
            rootSources.put(previous.trim(), new Pair<>(StepHelper.createKey(stepContext, previous.trim()), Boolean.FALSE));
        }
        List<?> keys = keysAndOverrides == null ? Collections.emptyList() : keysAndOverrides.getKeys();
        for (Pair<Key, Boolean> source : toBeMerged(keys)) {
            rootSources.put(source.getObject1().getRowid().trim(), source);
        }
        request.addMergedInternal(beKey.getName(), rowid(beKey.getKey()), rootSources.values());
        if (keysAndOverrides == null) {
            return request;
        }
        for (Object item : keysAndOverrides.getMerge()) {
            MergeKeys merge = (MergeKeys) item;
            Simple simple = StepHelper.getSimple(stepContext.getRepository(), merge.getName());
            if (simple == null) {
                throw new StepException("SIP-50103", new Object[]{merge.getName()});
            }
            request.addMergedInternal(PreviewHelper.getElementKey(simple), rowid(merge.getKey()),
                    toBeMerged(merge.getKeys()));
        }
        DataObject overrides = (DataObject) keysAndOverrides.getOverrides();
        if (overrides != null && overrides.getType().getProperty(beKey.getName()) != null
                && overrides.isSet(beKey.getName())) {
            request.addOverrides(StepHelper.getSimple(stepContext.getRepository(), beKey.getName()),
                    overrides.getDataObject(beKey.getName()), rowid(beKey.getKey()));
        }
        return request;
    }

    private static List<Pair<Key, Boolean>> toBeMerged(List<?> keys) throws StepException {
        List<Pair<Key, Boolean>> sources = new ArrayList<>();
        for (Object key : keys) {
            rowid((Key) key);
            sources.add(new Pair<>((Key) key, Boolean.TRUE));
        }
        return sources;
    }

    private static String rowid(Key key) throws StepException {
        if (key == null || StringUtils.isBlank(key.getRowid())) {
            throw new StepException("SIP-50131", new Object[]{key == null ? null : key.getSourceKey()});
        }
        return key.getRowid().trim();
    }

    /**
     * Keeps the values the node of the entity sets, those of its fields other than system fields,
     * as the overrides of the record of the rowid, and those of its child records that have a rowid.
     */
    private void addOverrides(Simple simple, DataObject node, String rowid) {
        Record record = new Record();
        record.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
        for (Field field : simple.getFields()) {
            Property property = node.getType().getProperty(field.getName());
            if (!field.isSystem() && property != null && node.isSet(property)) {
                record.setField(new com.quanotro.sif.message.Field(field.getColumn().getNameSegment(1), node.get(property)));
            }
        }
        if (!record.getFields().isEmpty()) {
            getOverridesTable().put(PreviewHelper.getElementKey(simple), rowid, record);
        }
        if (!(simple instanceof Composite)) {
            return;
        }
        for (Constrained constrained : ((Composite) simple).getChildren()) {
            Property property = node.getType().getProperty(constrained.getName());
            if (!(constrained instanceof Child) || property == null || !node.isSet(property)) {
                continue;
            }
            DataObject child = node.getDataObject(property);
            List<?> items = CoSdoTypeHelper.isPagerType(child.getType())
                    ? child.getList(CoSdoTypeHelper.getItemsProperty(child.getType())) : Collections.singletonList(child);
            for (Object item : items) {
                String childRowid = StepHelper.getRowidObject((DataObject) item);
                if (StringUtils.isNotBlank(childRowid)) {
                    addOverrides(constrained.getChild(), (DataObject) item, childRowid.trim());
                }
            }
        }
    }

    public boolean isTarget(Simple simple, String rowid) {
        return isTarget(PreviewHelper.getElementKey(simple), rowid);
    }

    /**
     * @return the records merged into the record of the node, a set the caller may change
     */
    public Set<String> getSources(Simple simple, String rowid) {
        return new HashSet<>(getSources(PreviewHelper.getElementKey(simple), rowid.trim(), true));
    }

    /**
     * @return the records merged into each record of the node, by the record merged into; sets the
     *         caller may change
     */
    public Map<String, Set<String>> getSourcesToTarget(Simple simple) {
        Map<String, Set<String>> sourcesToTarget = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> entry : getSourcesToTarget(PreviewHelper.getElementKey(simple)).entrySet()) {
            sourcesToTarget.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
        }
        return sourcesToTarget;
    }

    /**
     * @return the overrides of the record of the node, null when it has none
     */
    public Record getOverrides(Simple simple, String rowid) {
        return getOverridesTable().get(PreviewHelper.getElementKey(simple), rowid.trim());
    }

    /**
     * @return the overrides of the records of the node, by rowid
     */
    public Map<String, Record> getOverrides(Simple simple) {
        return getOverridesTable().row(PreviewHelper.getElementKey(simple));
    }

    /**
     * @return the winners chosen for the records of the node, by rowid: for each field, the rowid of
     *         the record whose value wins it
     */
    public Map<String, Record> getWinners(Simple simple) {
        return getOverridesWinners().row(PreviewHelper.getElementKey(simple));
    }

    public Table<String, String, Map<String, ParentRowAndChildIdsHolder>> getRelation() {
        return getRelations();
    }

    public String getFullPathSource(String fullName, String rowid) {
        return PreviewHelper.getFullPathSource(fullName, rowid.trim(), getRelations());
    }

    /**
     * Notes the parent the records of the child node were read under: the parent record of the
     * rowid, as it was read before the merge (the original parent).
     */
    public void refreshRealtions(List<IRecordStorage> records, Simple child, String parentRowid,
            IRecordStorage originalParent) {
        String original = StringUtils.trim(originalParent.getBoRecord().getField("ROWID_OBJECT").getStringValue());
        List<String> childIds = new ArrayList<>();
        for (IRecordStorage record : records) {
            if (record.getBoRecord() != null && record.getBoRecord().getField("ROWID_OBJECT") != null) {
                childIds.add(record.getBoRecord().getField("ROWID_OBJECT").getStringValue().trim());
            }
        }
        for (String childId : childIds) {
            addRelation(child.getFullName(), childId, parentRowid, new ParentRowAndChildIdsHolder(original, childIds));
        }
    }

    /**
     * Notes the parent of each record of the node that was read by itself, a merged record: the
     * parent record its foreign key names, where that record was read.
     */
    public void refreshRealtions(List<IRecordStorage> records, Constrained constrained,
            Map<Pair<String, String>, IRecordStorage> readed) {
        if (!constrained.isMany()) {
            return;
        }
        String parentUid = constrained.getParent().getHubObject().getUid().toString();
        for (IRecordStorage record : records) {
            com.quanotro.sif.message.Field rowid = record.getBoRecord().getField("ROWID_OBJECT");
            com.quanotro.sif.message.Field parent = record.getBoRecord().getField(constrained.getChildColumn().getNameSegment(1));
            if (rowid == null || parent == null || parent.getValue() == null) {
                continue;
            }
            String parentRowid = parent.getStringValue().trim();
            if (readed.containsKey(new Pair<>(parentUid, parentRowid))) {
                String childId = rowid.getStringValue().trim();
                addRelation(constrained.getFullName(), childId, parentRowid,
                        new ParentRowAndChildIdsHolder(parentRowid, Collections.singleton(childId)));
            }
        }
    }

    private void addRelation(String fullName, String childId, String parentRowid, ParentRowAndChildIdsHolder holder) {
        Map<String, ParentRowAndChildIdsHolder> parents = getRelations().get(fullName, childId);
        if (parents == null) {
            parents = new HashMap<>();
            getRelations().put(fullName, childId, parents);
        }
        parents.put(parentRowid, holder);
    }

    /**
     * @throws StepException SIP-50131 naming the first record merged, or merged into, that the entity
     *         (its root record and the records merged into it, with their child records) does not hold
     */
    public void validate(StepContext stepContext) throws StepException {
        String target = getBeKey().getKey().getRowid().trim();
        Set<String> rootIds = new LinkedHashSet<>();
        rootIds.add(target);
        rootIds.addAll(getSources(getBeKey().getName(), target, true));
        MergedDataValidator.ValidatorResponse response = new MergedDataValidator()
                .validate(MergedData.load(stepContext, this, rootIds));
        if (!response.isValid()) {
            throw new StepException("SIP-50131", new Object[]{response.getChildName() + response.getAffectdChildren()});
        }
    }
}
