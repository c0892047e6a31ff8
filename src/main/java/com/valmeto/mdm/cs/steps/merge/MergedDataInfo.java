/*
 * Records merge state for one business entity in Guava tables keyed by element path, then rowid.
 * The state covers which source rowids merge into which target rowid, which sources are deleted
 * from which target, override records, relations and newly added children. Merges enter through
 * addMergedInternal, which also collapses chains: a source that was itself a target hands its
 * sources to the new target. Deletions go through addToDeleted, where a deletion from one target
 * may widen to the all-relations marker but no other change of target is accepted. The queue
 * builders order paths by dot count so callers can take the deepest or shallowest elements first,
 * and the query methods read the same tables.
 */
package com.valmeto.mdm.cs.steps.merge;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.quanotro.common.util.Pair;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class MergedDataInfo {

    /**
     * Marker stored as the deleted target, meaning the source is deleted from every target rather
     * than one; methods that return target-to-source maps filter it out.
     */
    private static String ALL_RELATIONS = "#allRealtions#";
    /**
     * Initial capacity of the priority queues; they grow past it as entries are added.
     */
    public static final int DEFAULT_CAPACITY = 5;
    private static final String PATH_SEPARATOR = ".";

    /**
     * Orders paths by depth, counted as the number of dots, shallowest first; e.g. "A" (0) comes
     * before "A.B.C" (2). Paths of equal depth compare as equal, so their relative order in a
     * queue is not fixed.
     */
    public static class PathComparator implements Comparator<String> {
        @Override
        public int compare(String fullName1, String fullName2) {
            return getDepth(fullName1) - getDepth(fullName2);
        }

        private static int getDepth(String path) {
            return StringUtils.countMatches(path, PATH_SEPARATOR);
        }
    }

    /**
     * Same depth measure with the operands swapped, so "A.B.C" (2) comes before "A" (0).
     */
    public static class ReversedPathComparator implements Comparator<String> {
        @Override
        public int compare(String fullName1, String fullName2) {
            return getDepth(fullName2) - getDepth(fullName1);
        }

        private static int getDepth(String path) {
            return StringUtils.countMatches(path, PATH_SEPARATOR);
        }
    }

    public static Comparator<String> naturalOrder = new PathComparator();
    public static Comparator<String> reversedOrder = new ReversedPathComparator();

    private final BusinessEntityKey beKey;
    /**
     * Row is the element path, column the target rowid, value the set of (source rowid, merge
     * flag) pairs; a true flag means the source is to be merged into the target.
     */
    private final Table<String, String, Set<Pair<String, Boolean>>> merged = HashBasedTable.create();
    private final Table<String, String, Record> overridesTable = HashBasedTable.create();
    private final Table<String, String, Record> overridesWinners = HashBasedTable.create();
    /**
     * Exposed live through getRelations and emptied by cleanUp.
     */
    private final Table<String, String, Map<String, ParentRowAndChildIdsHolder>> relations = HashBasedTable.create();
    /**
     * Row is the child path, column the parent rowid; the collection holds at most one record, see
     * addNewChild.
     */
    private final Table<String, String, Collection<Record>> newChildren = HashBasedTable.create();
    /**
     * Row is the path, column the source rowid, value the target rowid it is deleted from or
     * ALL_RELATIONS; each source has a single value per path.
     */
    private final Table<String, String, String> deleted = HashBasedTable.create();

	public MergedDataInfo(BusinessEntityKey beKey) {
		this.beKey = beKey;
	}

	public Table<String, String, Collection<Record>> getNewChildren() {
        return newChildren;
    }

    /**
     * Keeps one record per (childPath, parentRowid). The first record is stored; each later record
     * has its fields copied onto the stored one with setField instead of being added, so repeated
     * calls fold into a single child.
     */
    public void addNewChild(String childPath, String parentRowid, Record record){
        Collection<Record> added = newChildren.get(childPath, parentRowid);
        if(added == null) {
            added = new ArrayList<>();
            newChildren.put(childPath, parentRowid, added);
        }
        if(added.isEmpty()) {
            added.add(record);
        } else {
            Record chid = added.iterator().next();
            for(Field field : record.getFields()){
                chid.setField(field);
            }
        }
    }

	public BusinessEntityKey getBeKey() {
		return beKey;
	}

    /**
     * Defaults to the reversed order, so polling returns the deepest merged paths first.
     */
    public Queue<String> buildMergedQueue() {
        return buildMergedQueue(true);
    }

    /**
     * Holds only paths that have merge entries; a PriorityQueue yields comparator order through
     * poll or peek, not through iteration.
     */
    public Queue<String> buildMergedQueue(boolean reversed) {
        Queue<String> mergedQueue = new PriorityQueue<>(DEFAULT_CAPACITY, reversed ? reversedOrder : naturalOrder);
        mergedQueue.addAll(merged.rowKeySet());
        return mergedQueue;
    }

    public Queue<String> buildProcessQueue(boolean reversed) {
        Queue<String> mergedQueue = new PriorityQueue<>(DEFAULT_CAPACITY, reversed ? reversedOrder : naturalOrder);
        // The set drops paths found in more than one table, so each path is queued once even if it
        // has merges, overrides and winners.
        Set<String> names = new HashSet<>(merged.rowKeySet());
        names.addAll(overridesTable.rowKeySet());
        names.addAll(overridesWinners.rowKeySet());
        mergedQueue.addAll(names);
        return mergedQueue;
    }

    public void cleanUp(){
        merged.clear();
        overridesTable.clear();
        relations.clear();
        overridesWinners.clear();
        deleted.clear();
    }

	/**
	 * Read-only view over the live table: later merges show through it, but callers cannot change
	 * it, unlike the tables returned by the other getters.
	 */
	public Table<String, String, Set<Pair<String, Boolean>>> getMerged() {
        return Tables.unmodifiableTable(merged);
	}


    public Table<String, String, Record> getOverridesTable() {
        return overridesTable;
    }

    public Table<String, String, Map<String, ParentRowAndChildIdsHolder>> getRelations() {
        return relations;
    }

    public Table<String, String, Record> getOverridesWinners() {
        return overridesWinners;
    }

    /**
     * Returns the sources merged into rowidTarget, with either flag, that are also recorded as
     * deleted, either from this target or from all relations. E.g. merged sources {s1,s2} and
     * deleted row {s1→t, s2→other, s3→t} give {s1}. Both arguments must be non-empty, or Validate
     * throws IllegalArgumentException.
     */
    public Set<String> getDeletedSources(String key, final String rowidTarget){
        Validate.notEmpty(key);
        Validate.notEmpty(rowidTarget);

        final Set<String> sources = getSources(key, rowidTarget, Optional.<Boolean >absent());

        Set<String> deletedRowids = FluentIterable.from(deleted.row(key).entrySet())
                .filter(new Predicate<Map.Entry<String, String>>() {
                    @Override
                    public boolean apply(Map.Entry<String, String> input) {
                        return sources.contains(input.getKey()) && (rowidTarget.equals(input.getValue()) || ALL_RELATIONS.equals(input.getValue()));
                    }
                })
                .transform(new Function<Map.Entry<String, String>, String>() {
                    @Override
                    public String apply(Map.Entry<String, String> input) {
                        return input.getKey();
                    }
                }).toSet();

        if (deletedRowids == null){
            return Collections.emptySet();
        }
        // FluentIterable.toSet gives an immutable set; copying it hands the caller a modifiable
        // one.
        return new HashSet<>(deletedRowids);
    }


    /**
     * @return <be, <target, sources>>
     */
    public Table<String, String, Set<String>> getDeletedPairsAfterReMerge(){
        // Collects getDeletedSourcesToTarget for every path that has deletions, so entries marked
        // ALL_RELATIONS are left out of the result.
        Table<String, String, Set<String>> result = HashBasedTable.create();
        for (String be : deleted.rowKeySet()) {
            Map<String, Set<String>> sourcesToTarget = getDeletedSourcesToTarget(be);
            for (Map.Entry<String, Set<String>> entry : sourcesToTarget.entrySet()) {
                result.put(be, entry.getKey(), entry.getValue());
            }
        }

        return result;

    }

    /**
     * @return <target, sources>
     */
    Map<String, Set<String>> getDeletedSourcesToTarget(String key){

        // Inverts the source→target row into target→sources, skipping entries whose key or value
        // is the ALL_RELATIONS marker. E.g. {s1→t1, s2→t1, s3→ALL_RELATIONS} gives {t1:[s1,s2]}.
        Map<String, String> all = deleted.row(key);
        Map<String, String> filtered = Maps.filterEntries(all, new Predicate<Map.Entry<String, String>>() {
            @Override
            public boolean apply(Map.Entry<String, String> input) {
                return (!ALL_RELATIONS.equals(input.getKey()) && !ALL_RELATIONS.equals(input.getValue()));
            }
        });

        Map<String, Set<String>> result = new HashMap<>();
        for (Map.Entry<String, String> entry : filtered.entrySet()) {
            Set<String> sources = result.get(entry.getValue());
            if (sources == null){
                sources = new HashSet<>();
                result.put(entry.getValue(), sources);
            }
            sources.add(entry.getKey());
        }
        return result;
    }

    /**
     * True only when the source was deleted from all relations; a deletion recorded for one
     * specific target answers false here.
     */
    public boolean isDeleted(String beFullPath, String rowid){
        return isDeleted(beFullPath, rowid, ALL_RELATIONS);
    }

    /**
     * Exact match on the stored target: a source stored with ALL_RELATIONS answers false for a
     * specific target, and a missing entry answers false.
     */
    public boolean isDeleted(String beFullPath, String source, String target){
        Validate.notEmpty(target);
        String value = deleted.get(beFullPath, source);
        return value != null && value.equals(target);
    }

    public boolean addToDeleted(String beFullPath, String rowid){
        return addToDeleted(beFullPath, rowid, ALL_RELATIONS);
    }

    /**
     * Returns true when the entry is new, or when it widens from a single target to ALL_RELATIONS.
     * Returns false when the same target is already stored. Any other change throws
     * IllegalArgumentException, e.g. stored t1 then t2, or stored ALL_RELATIONS then t1. All three
     * arguments must be non-empty.
     */
    public  boolean addToDeleted(String beFullPath, String source, String target){
        Validate.notEmpty(beFullPath);
        Validate.notEmpty(source);
        Validate.notEmpty(target);
        String value = deleted.get(beFullPath, source);
        if (value == null) {
            deleted.put(beFullPath, source, target);
            return true;
        } else {
            if (ALL_RELATIONS.equals(target) && ! ALL_RELATIONS.equals(value)){
                deleted.put(beFullPath, source, target);
                return true;
            }else if (value.equals(target)){
                return false;
            }
        }
        // Reached when the stored value differs from target and no widening applies; the message
        // shows the stored value as expected and the new target as received.
        throw new IllegalArgumentException(String.format("Path [%s], source [%s]. Expected target : [%s], but got [%s]", beFullPath, source, value, target));
    }

    public Set<String> getSources(String key, String rowid){
        return getSources(key, rowid, Optional.<Boolean>absent());
    }

    /**
     * @param toBeMerged - keeps only pairs with this merge flag, absent keeps all
     */
    private Set<String> getSources(String key, String rowid, Optional<Boolean> toBeMerged) {
        // The rowid is trimmed before the lookup. With toBeMerged absent every source is returned;
        // otherwise only pairs whose flag equals it. The result is an immutable set, or an empty
        // set when the target has no entry.
        Set<Pair<String, Boolean>> mergedToRowid = merged.get(key, rowid.trim());
        if (mergedToRowid != null) {
            ImmutableSet.Builder<String> builder = ImmutableSet.builder();
            for (Pair<String, Boolean> pair : mergedToRowid) {
                if (!toBeMerged.isPresent() || toBeMerged.get().equals(pair.getObject2())) {
                    builder.add(pair.getObject1());
                }
            }
            return builder.build();
        }
        return Collections.emptySet();
    }

    /**
     * @return {@link Map} (target, sources)
     */
    public Map<String, Set<String>> getSourcesToTarget(String key) {
        // Builds target→sources from merge-flagged pairs only; targets whose sources are all
        // unflagged are omitted, and the resulting map is immutable.
        Map<String, Set<Pair<String, Boolean>>> row = merged.row(key);
        ImmutableMap.Builder<String, Set<String>> builder = ImmutableMap.builder();
        for(Map.Entry<String, Set<Pair<String, Boolean>>> entry : row.entrySet()){
            String targetRowid = entry.getKey().trim();
            Set<String> sources = getSources(key, targetRowid, true);
            if(!sources.isEmpty()) {
                builder.put(targetRowid, sources);
            }
        }

        return builder.build();
    }

    public Set<String> getSources(String key, String rowid, boolean toBeMerged) {
        return getSources(key, rowid, Optional.of(toBeMerged));
    }


    /**
     * Records src as sources of rowid, then flattens chains: each source flagged for merge that is
     * itself a target moves its pairs into rowid's set, and its own entry is removed. E.g.
     * (k,B)={(C,true)}, then adding (k,A) with [(B,true)], leaves (k,A)={(B,true),(C,true)} and no
     * (k,B) entry. Unflagged sources keep their own entries.
     */
    void addMergedInternal(String key, String rowid, Collection<Pair<Key, Boolean>> src) {
        Set<Pair<String, Boolean>> sources = addAndDeleteMerged(key, rowid, src);

        for(Pair<String, Boolean> source : sources){
            if(!source.getObject2()) {
                continue;
            }
            String sourceKey = source.getObject1().trim();

            if (merged.contains(key, sourceKey)) {
                // addAndDeleteMerged has just ensured an entry for (key, rowid), so this get does
                // not return null.
                merged.get(key, rowid).addAll(merged.get(key, sourceKey));
                merged.remove(key, sourceKey);
            }
        }
    }

    /**
     * Trims every source rowid and leaves out a source equal to rowid, so a target does not list
     * itself. Each source's pair with the opposite flag is removed from the stored set, so a
     * source flipped from false to true, or back, keeps only its new flag.
     */
    private Set<Pair<String, Boolean>> addAndDeleteMerged(String key, String rowid, Collection<Pair<Key, Boolean>> src) {
        Set<Pair<String, Boolean>> sources = new HashSet<>(src.size());
        Set<Pair<String, Boolean>> sourcesToDelete = new HashSet<>(src.size());
        for(Pair<Key, Boolean> pair : src) {
            String srcRowid = pair.getObject1().getRowid().trim();
            if(!rowid.equals(srcRowid))
                sources.add(new Pair<>(srcRowid, pair.getObject2()));
            sourcesToDelete.add(new Pair<>(srcRowid, !pair.getObject2()));
        }

        Set<Pair<String, Boolean>> mergedToRowid = merged.get(key, rowid);
        if (mergedToRowid != null) {
            mergedToRowid.removeAll(sourcesToDelete);
            mergedToRowid.addAll(sources);
        } else {
            // The returned set holds only the pairs from this call, not the whole stored set, so
            // addMergedInternal flattens just the newly added sources.
            merged.put(key, rowid, new HashSet<>(sources));
        }

        return sources;
    }

    /**
     * A rowid counts as a target only if at least one of its sources is flagged for merge; entries
     * holding only unflagged sources answer false.
     */
    public boolean isTarget(String key, String rowid) {
        Set<Pair<String, Boolean>> mergedToRowid = merged.get(key, rowid.trim());
        if (mergedToRowid != null) {
            for (Pair<String, Boolean> pair : mergedToRowid) {
                if (pair.getObject2()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSource(Simple simple, String sourceRowid) {
        return getTarget(simple, sourceRowid).isPresent();
    }

    /**
     * Scans every target under the element's path for the pair (trimmed sourceRowid, true) and
     * returns the first target found. Sources recorded with a false flag are not found, and the
     * cost grows with the number of targets in that path.
     */
    public Optional<String> getTarget(Simple simple, String sourceRowid) {
        Map<String, Set<Pair<String, Boolean>>> merges = merged.row(PreviewHelper.getElementKey(simple));
        Pair<String, Boolean> searchKey = getSearchKey(sourceRowid.trim());

        for(Map.Entry<String, Set<Pair<String, Boolean>>> pairs : merges.entrySet()) {
            if(pairs.getValue().contains(searchKey)) {
                return Optional.of(pairs.getKey());
            }
        }
        return Optional.absent();
    }

    /**
     * Builds the pair compared against stored sources; only the merge-flagged form is searched.
     */
    public static Pair<String, Boolean> getSearchKey(String rowid) {
        return new Pair<>(rowid, Boolean.TRUE);
    }

}
