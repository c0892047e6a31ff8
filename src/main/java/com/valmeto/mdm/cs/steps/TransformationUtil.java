package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.CVGroup;
import com.quanotro.mrm.repository.beans.schema.CVMapping;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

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
     * @return the transformations of the mapping's group whose source is the CO node of the path
     *         that read the field, or all of them for a blank field; empty when no group reads
     *         the node
     */
    public static List<CVTransformation> findTransformationsByCoPath(MrmRepository repository, CVMapping<?> mapping,
            String coPath, String field) {
        AbstractCVGroup<?, ?> group = mapping.findGroupBySourcePath(repository, coPath);
        List<CVTransformation> transformations = new ArrayList<>();
        if (group != null) {
            for (CVTransformation transformation : group.getTransformations()) {
                if (StringUtils.isBlank(field) || transformation.findInputByField(field) != null) {
                    transformations.add(transformation);
                }
            }
        }
        return transformations;
    }

    /**
     * @return a deep copy of the data object, made by the helper context of the step's ORS
     */
    public static commonj.sdo.DataObject copy(commonj.sdo.DataObject dataObject,
            com.valmeto.mdm.cs.server.invoker.StepContext stepContext) {
        return stepContext.getRepository().getHelperContext().getCopyHelper().copy(dataObject);
    }
}
