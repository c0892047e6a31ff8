/*
 * Checks every merge recorded for a business entity against a graph built from the merged data.
 * For each target, each merge-flagged source, and then the target itself, must pass
 * DFSFiltered.connectedWithAny for the element path. The graph comes from DirectGraphBuilder,
 * filtered by the root element name and the root ids. Validation stops at the first failure, and a
 * shared VALID instance marks success.
 */
package com.valmeto.mdm.cs.steps.merge;

import com.google.common.collect.Table;
import com.valmeto.mdm.cs.steps.merge.validation.DFSFiltered;
import com.valmeto.mdm.cs.steps.merge.validation.DirectGraphBuilder;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class MergedDataValidator {

    /**
     * Describes the first failing check: the element path as childName, the root element name as
     * parentName, and the rowid that failed; it counts as valid only when that collection is
     * empty.
     */
    public static class ValidatorResponse {
        private final String childName;
        private final String parentName;
        private final Collection<String> affectdChildren;

        @Override
        public String toString() {
            return "ValidatorResponse{" +
                    "childName='" + childName + '\'' +
                    ", parentName='" + parentName + '\'' +
                    ", affectdChildren=" + Arrays.toString(affectdChildren.toArray()) +
                    '}';
        }

        ValidatorResponse(String childName, String parentName, Collection<String> affectdChildren) {
            this.childName = childName;
            this.parentName = parentName;
            // Copying into an unmodifiable set collapses duplicates, and later changes to the
            // argument do not show.
            this.affectdChildren = Collections.unmodifiableSet(new HashSet<>(affectdChildren));
        }

        public boolean isValid() {
            return affectdChildren.isEmpty();
        }

        public String getChildName() {
            return childName;
        }

        public String getParentName() {
            return parentName;
        }

        public Collection<String> getAffectdChildren() {
            return affectdChildren;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(MergedDataValidator.class);

    /**
     * Sentinel compared by identity in the loops below; any other response means a failure.
     */
    private static final ValidatorResponse VALID = new ValidatorResponse("", "", Collections.<String>emptyList());

    public ValidatorResponse validate(MergedData mergedData) throws StepException {

        MergedDataInfo mergedDataInfo = mergedData.getMergedDataInfo();
        String rootName = mergedDataInfo.getBeKey().getName();
        DFSFiltered dfs = new DFSFiltered(DirectGraphBuilder.getInstance().build(mergedData), rootName, mergedData.getRootIds());
        dump(dfs, true);

        return validate(mergedDataInfo.getMerged(), rootName, dfs);
    }

    /**
     * Returns early unless trace logging is on, so the filter and graph dumps are not built
     * otherwise.
     */
    private void dump(DFSFiltered dfs, boolean printFilter){
        if(!LOGGER.isTraceEnabled()) {
            return;
        }
        if(printFilter) {
            LOGGER.trace("Filter : " + Arrays.toString(dfs.getFilter().toArray()));
        }
        LOGGER.trace(dfs.dump());
    }

    private ValidatorResponse validate(Table<String, String, Set<Pair<String, Boolean>>> merged, String parentName,
                                       DFSFiltered dfs) {
        // Walks every (path, target) entry; the hash-based table gives no fixed row order, so when
        // several merges fail, which one is reported may vary.
        for(String name : merged.rowKeySet()) {
            for(Map.Entry<String, Set<Pair<String,Boolean>>> targets : merged.row(name).entrySet()) {
                ValidatorResponse result = validate(parentName, name, dfs, targets);
                if(result != VALID) {
                    return result;
                }
            }
        }
        return VALID;
    }


    private ValidatorResponse validate(String parentName, String name, DFSFiltered dfs,
                                       Map.Entry<String, Set<Pair<String, Boolean>>> targets) {
        boolean needToCheckTarget = false;

        for(Pair<String, Boolean> source : targets.getValue()) {
            if(source.getObject2()) { // only sources flagged for merge are checked
                ValidatorResponse result = validate(parentName, name, dfs, source.getObject1());
                if(result != VALID) {
                    return result;
                }
                needToCheckTarget = true;
            }
        }

        // The target itself is checked only when at least one source was flagged; a target with
        // only unflagged sources is skipped.
        return needToCheckTarget ? validate(parentName, name, dfs, targets.getKey()) : VALID;
    }

    private ValidatorResponse validate(String parentName, String name, DFSFiltered dfs, String source) {
        // The outcome rests entirely on DFSFiltered.connectedWithAny for the path and rowid; false
        // yields a response naming that single rowid.
        if (!dfs.connectedWithAny(name, source)) {
            LOGGER.trace(String.format("Not connected %s, %s", name, source));
            return new ValidatorResponse(name, parentName, Collections.singleton(source));
        }
        return VALID;
    }
}
