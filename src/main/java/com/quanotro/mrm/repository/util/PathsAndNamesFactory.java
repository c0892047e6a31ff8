package com.quanotro.mrm.repository.util;

import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.CVMapping;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.View2CO;
import com.quanotro.mrm.repository.beans.schema.ViewChild;
import com.quanotro.mrm.repository.beans.schema.ViewChildOne;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the nodes a group of a CO2View or View2CO mapping covers: the group's own node and the
 * single children of its view node, which the group maps through their paths.
 */
public class PathsAndNamesFactory {

    private final MrmRepository mrmRepository;

    public PathsAndNamesFactory(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    /**
     * The group's own node comes first. A single child of the view node follows when one of its
     * fields is mapped by a direct transformation of the group; its CO-side prefix is the node of
     * the CO field it is mapped with.
     */
    public List<PathsAndNames> getPathsAndNames(AbstractCVGroup<?, ?> group) {
        List<PathsAndNames> result = new ArrayList<>();
        result.add(new PathsAndNames("", ""));
        CVMapping<?> mapping = group.getParentMapping();
        boolean co2View = mapping instanceof CO2View;
        if (!co2View && !(mapping instanceof View2CO)) {
            return result;
        }
        String viewPath = co2View ? group.getTargetPath(mrmRepository) : group.getSourcePath(mrmRepository);
        XmlObject<?, ?> viewNode = COUtil.getNode(mrmRepository.getViewConfig(), viewPath);
        if (viewNode instanceof ViewNode) {
            addSingleChildren(group, co2View, (ViewNode<?, ?>) viewNode, "", result);
        }
        return result;
    }

    private void addSingleChildren(AbstractCVGroup<?, ?> group, boolean co2View, ViewNode<?, ?> node,
            String prefix, List<PathsAndNames> result) {
        for (ViewChild<?> child : node.getViewChildren()) {
            if (child instanceof ViewChildOne) {
                String childPath = prefix + child.getName();
                String coPath = findCoNodePath(group, co2View, child, childPath);
                if (coPath != null) {
                    result.add(new PathsAndNames(childPath + '.', coPath.isEmpty() ? "" : coPath + '.'));
                }
                addSingleChildren(group, co2View, child, childPath + '.', result);
            }
        }
    }

    /**
     * @return the CO-side node path, relative to the group, of the first field of the child that a
     *         direct transformation maps; null when none is mapped
     */
    private static String findCoNodePath(AbstractCVGroup<?, ?> group, boolean co2View, ViewNode<?, ?> child,
            String childPath) {
        for (ViewField field : child.getViewFields()) {
            String viewField = childPath + '.' + field.getName();
            for (CVTransformation transformation : group.getTransformations()) {
                if (!"direct".equals(transformation.getType())) {
                    continue;
                }
                InOut viewSide = co2View ? transformation.findOutputByField(viewField)
                        : transformation.findInputByField(viewField);
                if (viewSide == null) {
                    continue;
                }
                InOut coSide = co2View ? transformation.findInputByName(viewSide.getName())
                        : transformation.findOutputByName(viewSide.getName());
                if (coSide != null && coSide.getField() != null) {
                    return COUtil.getParentPath(ViewTransformUtil.removeIndex(coSide.getField()));
                }
            }
        }
        return null;
    }
}
