package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.CVMapping;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Lookups of the groups of a transformation mapping by their paths.
 */
public final class TransformationUtil {

    private TransformationUtil() {
    }

    /**
     * @return every group of the mapping, nested ones included, by its source path from the root,
     *         each group before the groups nested in it; of two groups with one path the first
     *         is kept
     */
    public static Map<String, AbstractCVGroup<?, ?>> groupsBySource(MrmRepository repository, CVMapping<?> mapping) {
        Map<String, AbstractCVGroup<?, ?>> groups = new LinkedHashMap<>();
        collect(mapping.getGroups(), group -> group.getSourcePath(repository), groups);
        return groups;
    }

    /**
     * @return every group of the mapping, nested ones included, by its target path from the root
     * @see #groupsBySource(MrmRepository, CVMapping)
     */
    public static Map<String, AbstractCVGroup<?, ?>> groupsByTarget(MrmRepository repository, CVMapping<?> mapping) {
        Map<String, AbstractCVGroup<?, ?>> groups = new LinkedHashMap<>();
        collect(mapping.getGroups(), group -> group.getTargetPath(repository), groups);
        return groups;
    }

    private static void collect(List<CVGroup> groups, Function<AbstractCVGroup<?, ?>, String> path,
            Map<String, AbstractCVGroup<?, ?>> result) {
        for (CVGroup group : groups) {
            result.putIfAbsent(path.apply(group), group);
            collect(group.getGroups(), path, result);
        }
    }

    /**
     * @return a deep copy of the data object, made by the helper context of the step's ORS
     */
    public static commonj.sdo.DataObject copy(commonj.sdo.DataObject dataObject,
            com.valmeto.mdm.cs.server.invoker.StepContext stepContext) {
        return stepContext.getRepository().getHelperContext().getCopyHelper().copy(dataObject);
    }
}
