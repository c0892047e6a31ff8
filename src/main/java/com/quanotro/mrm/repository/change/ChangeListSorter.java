/*
 * Orders changes by a fixed rank for each change class, so kinds listed early in a table sort
 * ahead of those listed later. A static array lists the change classes in rank order, a static
 * initializer maps each class to its index, and a comparator compares two changes by that rank. A
 * class missing from the table falls back: a distinct-system modification takes the delete rank or
 * the generic rank depending on two indicators, other ChangeToDelete instances take the delete
 * rank, and anything else takes the rank of Change. Both sort methods reorder a caller's list in
 * place.
 */
package com.quanotro.mrm.repository.change;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeList;
import com.quanotro.mrm.repository.change.bo.AddBaseObject;
import com.quanotro.mrm.repository.change.bo.AddBaseObjectColumn;
import com.quanotro.mrm.repository.change.bo.DeleteBaseObject;
import com.quanotro.mrm.repository.change.bo.DeleteBaseObjectColumn;
import com.quanotro.mrm.repository.change.bo.ModifyBaseObject;
import com.quanotro.mrm.repository.change.bo.ModifyBaseObjectColumn;
import com.quanotro.mrm.repository.change.bo.fk.AddForeignKey;
import com.quanotro.mrm.repository.change.bo.fk.DeleteForeignKey;
import com.quanotro.mrm.repository.change.bo.fk.ModifyForeignKey;
import com.quanotro.mrm.repository.change.bo.index.AddIndex;
import com.quanotro.mrm.repository.change.bo.index.DeleteIndex;
import com.quanotro.mrm.repository.change.bo.index.ModifyIndex;
import com.quanotro.mrm.repository.change.bo.match.ModifyDistinctSystem;
import com.quanotro.mrm.repository.change.cleanse.AddCleanseLibrary;
import com.quanotro.mrm.repository.change.cleanse.DeleteCleanseFunction;
import com.quanotro.mrm.repository.change.cleanse.DeleteCleanseLibrary;
import com.quanotro.mrm.repository.change.cleanse.ModifyCleanseLibrary;
import com.quanotro.mrm.repository.change.co.AddCOConfig;
import com.quanotro.mrm.repository.change.co.AddCORelationship;
import com.quanotro.mrm.repository.change.co.AddCORoot;
import com.quanotro.mrm.repository.change.co.DeleteCOConfig;
import com.quanotro.mrm.repository.change.co.DeleteCORelationship;
import com.quanotro.mrm.repository.change.co.DeleteCORoot;
import com.quanotro.mrm.repository.change.co.ModifyCOConfig;
import com.quanotro.mrm.repository.change.co.ModifyCORelationship;
import com.quanotro.mrm.repository.change.co.ModifyCORoot;
import com.quanotro.mrm.repository.change.coview.transform.AddCVInput;
import com.quanotro.mrm.repository.change.coview.transform.AddCVOutput;
import com.quanotro.mrm.repository.change.coview.transform.DeleteCVInput;
import com.quanotro.mrm.repository.change.coview.transform.DeleteCVOutput;
import com.quanotro.mrm.repository.change.global.ModifyMatchPopulation;
import com.quanotro.mrm.repository.change.hm.DeleteHmEntityType;
import com.quanotro.mrm.repository.change.hm.RevertHmEntityObject;
import com.quanotro.mrm.repository.change.jobgroup.AddBatchGroup;
import com.quanotro.mrm.repository.change.jobgroup.DeleteBatchGroup;
import com.quanotro.mrm.repository.change.jobgroup.ModifyBatchGroup;
import com.quanotro.mrm.repository.change.landing.AddLandingTable;
import com.quanotro.mrm.repository.change.landing.AddLandingTableColumn;
import com.quanotro.mrm.repository.change.landing.DeleteLandingTable;
import com.quanotro.mrm.repository.change.landing.DeleteLandingTableColumn;
import com.quanotro.mrm.repository.change.landing.ModifyLandingTable;
import com.quanotro.mrm.repository.change.landing.ModifyLandingTableColumn;
import com.quanotro.mrm.repository.change.mapping.DeleteMapping;
import com.quanotro.mrm.repository.change.mapping.ModifyMapping;
import com.quanotro.mrm.repository.change.meta.AddMetaRole;
import com.quanotro.mrm.repository.change.meta.DeleteMetaRole;
import com.quanotro.mrm.repository.change.meta.ModifyMetaRole;
import com.quanotro.mrm.repository.change.queryGroup.AddQueryGroup;
import com.quanotro.mrm.repository.change.queryGroup.DeleteQueryGroup;
import com.quanotro.mrm.repository.change.queryGroup.ModifyQueryGroup;
import com.quanotro.mrm.repository.change.sam.AddResourceGroup;
import com.quanotro.mrm.repository.change.sam.AddRole;
import com.quanotro.mrm.repository.change.sam.AddSecureResource;
import com.quanotro.mrm.repository.change.sam.DeleteResourceGroup;
import com.quanotro.mrm.repository.change.sam.DeleteRole;
import com.quanotro.mrm.repository.change.sam.DeleteSecureResource;
import com.quanotro.mrm.repository.change.sam.ModifyResourceGroup;
import com.quanotro.mrm.repository.change.sam.ModifyRole;
import com.quanotro.mrm.repository.change.staging.AddStagingTable;
import com.quanotro.mrm.repository.change.staging.AddStagingTableColumn;
import com.quanotro.mrm.repository.change.staging.DeleteStagingTable;
import com.quanotro.mrm.repository.change.staging.DeleteStagingTableColumn;
import com.quanotro.mrm.repository.change.staging.ModifyStagingTable;
import com.quanotro.mrm.repository.change.staging.ModifyStagingTableColumn;
import com.quanotro.mrm.repository.change.task.AddActionConfigAction;
import com.quanotro.mrm.repository.change.task.AddActionConfigEntity;
import com.quanotro.mrm.repository.change.task.AddActionConfigHierarchy;
import com.quanotro.mrm.repository.change.task.AddActionConfigRole;
import com.quanotro.mrm.repository.change.task.AddTaskActionConfig;
import com.quanotro.mrm.repository.change.task.AddTaskEntity;
import com.quanotro.mrm.repository.change.task.AddTaskHierarchy;
import com.quanotro.mrm.repository.change.task.AddTaskRole;
import com.quanotro.mrm.repository.change.task.AddTaskType;
import com.quanotro.mrm.repository.change.task.ModifyActionConfigAction;
import com.quanotro.mrm.repository.change.task.ModifyActionConfigEntity;
import com.quanotro.mrm.repository.change.task.ModifyActionConfigHierarchy;
import com.quanotro.mrm.repository.change.task.ModifyActionConfigRole;
import com.quanotro.mrm.repository.change.task.ModifyTaskActionConfig;
import com.quanotro.mrm.repository.change.task.ModifyTaskEntity;
import com.quanotro.mrm.repository.change.task.ModifyTaskHierarchy;
import com.quanotro.mrm.repository.change.task.ModifyTaskRole;
import com.quanotro.mrm.repository.change.task.ModifyTaskType;
import com.quanotro.mrm.repository.change.trust.AddSystem;
import com.quanotro.mrm.repository.change.trust.DeleteSystem;
import com.quanotro.mrm.repository.change.trust.ModifySystem;
import com.quanotro.mrm.repository.util.UberUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeListSorter {

    /**
     * An entry's position in this array is its rank, and lower ranks sort first. Deletes come
     * first, then ModifyMatchPopulation, then adds and modifies, so, for example, DeleteForeignKey
     * sorts ahead of DeleteBaseObjectColumn and DeleteBaseObject, while AddBaseObject sorts ahead
     * of AddForeignKey. DeleteLandingTableColumn and DeleteLandingTable sit among the adds, after
     * ModifyMapping, so they sort late. Change.class sits between ModifyCORelationship and
     * AddBatchGroup, and every unlisted change that falls back to it lands at that point.
     */
    static Class[] g_classes = new Class[] {
            // classes different from base diff classes should be handled here
            DeleteCVOutput.class,
            DeleteCVInput.class,
            DeleteMetaRole.class,
            DeleteRole.class,
            DeleteResourceGroup.class,
            DeleteSecureResource.class,
            DeleteBatchGroup.class,
            DeleteCORelationship.class,
            DeleteCORoot.class,
            DeleteCOConfig.class,

            // base diff delete changes should begin from here.
            ChangeToDelete.class,

            DeleteQueryGroup.class,
            DeleteMapping.class,
            DeleteCleanseFunction.class,
            DeleteCleanseLibrary.class,
            DeleteStagingTableColumn.class,
            DeleteStagingTable.class,
            DeleteIndex.class,
            DeleteHmEntityType.class,
            RevertHmEntityObject.class,
            DeleteForeignKey.class,
            DeleteBaseObjectColumn.class,
            DeleteBaseObject.class,
            DeleteSystem.class,

            ModifyMatchPopulation.class,

            AddSystem.class,
            ModifySystem.class,
            AddLandingTable.class,
            ModifyLandingTable.class,
            AddLandingTableColumn.class,
            ModifyLandingTableColumn.class,
            AddBaseObject.class,
            ModifyBaseObject.class,
            AddBaseObjectColumn.class,
            ModifyBaseObjectColumn.class,
            AddForeignKey.class,
            ModifyForeignKey.class,
            AddIndex.class,
            ModifyIndex.class,
            AddStagingTable.class,
            ModifyStagingTable.class,
            AddStagingTableColumn.class,
            ModifyStagingTableColumn.class,
            AddCleanseLibrary.class,
            ModifyCleanseLibrary.class,
            AddQueryGroup.class,
            ModifyQueryGroup.class,
            AddCOConfig.class,
            ModifyCOConfig.class,
            AddCORoot.class,
            ModifyCORoot.class,
            AddCORelationship.class,
            ModifyCORelationship.class,
            Change.class,         
            AddBatchGroup.class,
            ModifyBatchGroup.class,          
            AddSecureResource.class,          
            AddResourceGroup.class,
            ModifyResourceGroup.class,
            AddRole.class,
            ModifyRole.class,
            ModifyMapping.class,
            DeleteLandingTableColumn.class,
            DeleteLandingTable.class,
            AddTaskType.class,
            ModifyTaskType.class,
            AddTaskActionConfig.class,
            ModifyTaskActionConfig.class,
            AddActionConfigAction.class,
            ModifyActionConfigAction.class,
            AddActionConfigEntity.class,
            ModifyActionConfigEntity.class,
            AddActionConfigRole.class,
            ModifyActionConfigRole.class,
            AddActionConfigHierarchy.class,
            ModifyActionConfigHierarchy.class,
            AddTaskRole.class,
            ModifyTaskRole.class,
            AddTaskEntity.class,
            ModifyTaskEntity.class,
            AddTaskHierarchy.class,
            ModifyTaskHierarchy.class,
            AddMetaRole.class,
            ModifyMetaRole.class,
            AddCVOutput.class,
            AddCVInput.class
    };
    
    /**
     * Keys are exact classes because lookups use getClass(), so a subclass does not match its
     * parent's entry here. If a class appeared twice in the array, the later put would overwrite
     * the earlier index.
     */
    static Map<Class,Integer> g_rankByChange = new HashMap<Class,Integer>();
    
    static {
        // The counter follows the array position. For example, DeleteCVOutput gets 0,
        // DeleteCOConfig gets 9 and ChangeToDelete gets 10.
        int i = 0;
        for (Class cls : g_classes) {
            g_rankByChange.put(cls,i);
            i++;
        }
    }
    
    /**
     * Orders changes by ascending rank and returns 0 when ranks are equal. List.sort is stable, so
     * changes of equal rank keep their original relative order. Because ranks are small
     * non-negative indexes, the subtraction cannot overflow.
     */
    static class ChangeComparator implements Comparator<Change> {
        @Override
        public int compare(Change c1, Change c2) {
            int rank1 = getRank(c1);
            int rank2 = getRank(c2);
            
            return rank1-rank2;
        }
    }
    
    /**
     * Returns the sort rank of a change. An exact class match in the table comes first, and only
     * unlisted classes reach the fallback rules.
     */
    static int getRank(Change c) {
        Integer ret = g_rankByChange.get(c.getClass());
        if (ret == null){
            // ModifyDistinctSystem is not in the table, so its rank depends on the values of its
            // properties.
            if (c instanceof ModifyDistinctSystem) {
                ModifyDistinctSystem mds = (ModifyDistinctSystem)c;
                // If both distinctSystemIndicator and autoRulesOnlyIndicator compare equal to
                // false, the change takes the ChangeToDelete rank (10). This places it among the
                // deletes, ahead of every add or modify.
                if (UberUtil.equalsProperty(mds.getProperty("distinctSystemIndicator"), false) && 
                    UberUtil.equalsProperty(mds.getProperty("autoRulesOnlyIndicator"), false)) {
                    // Turning off both indicators is ranked with the delete changes.
                    ret = g_rankByChange.get(ChangeToDelete.class);
                } else {
                    // If either indicator is set, or differs from false, the change is ranked like
                    // a generic Change, after ModifyCORelationship.
                    ret = g_rankByChange.get(Change.class);    
                }
            } else if (c instanceof ChangeToDelete) { 
                // This catches ChangeToDelete instances whose own class is not listed. They share
                // rank 10 and sort ahead of the listed base diff deletes such as DeleteQueryGroup,
                // but after the leading group of deletes that starts with DeleteCVOutput.
                ret = g_rankByChange.get(ChangeToDelete.class);
            } else {
                // Any other unlisted change gets the Change rank, so new change classes land in
                // the middle of the adds unless they are added to the table.
                ret = g_rankByChange.get(Change.class);
            }
        }
        // This is never null here, because both ChangeToDelete.class and Change.class are in the
        // table and every fallback path assigns one of their ranks before unboxing.
        return ret;
    }

    /**
     * Sorts the list that getChanges returns, in place. If that list is unmodifiable, List.sort
     * throws UnsupportedOperationException.
     */
    public static void sort(ChangeList cl) {
        List<Change> items = cl.getChanges();
        items.sort(new ChangeComparator());
    }
    
    /**
     * Sorts the given list in place with the same rank comparator. A null list fails with a
     * NullPointerException.
     */
    public static void sort(List<Change> cl) {
        cl.sort(new ChangeComparator());
    }
}
