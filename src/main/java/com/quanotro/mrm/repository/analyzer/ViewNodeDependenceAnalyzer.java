package com.quanotro.mrm.repository.analyzer;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewChild;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.GlobalUidUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * ViewNode dependency analyzer
 *
 * @param <T> the type of the view nodes analyzed
 */
public class ViewNodeDependenceAnalyzer<T extends ViewNode<?, ?>> implements Analyzer<T> {

    /**
     * The node's fields and child nodes, and the transformation mappings, groups and outputs that
     * refer to the node's path. The set is mutable, so subclasses may add to it.
     */
    @Override
    public Set<String> getDependents(AnalyzerContext context, T value) {
        MrmRepository repository = context.getRepository();
        Set<String> dependents = new HashSet<>();
        for (ViewField field : value.getViewFields()) {
            dependents.add(GlobalUidUtil.getUidString(repository, field));
        }
        for (ViewChild<?> child : value.getViewChildren()) {
            dependents.add(GlobalUidUtil.getUidString(repository, child));
        }
        dependents.addAll(TransformDependenceAnalyzerHelper.getViewDependents(value, repository));
        return dependents;
    }

    /**
     * The node above a child node, and the CO node the node's CO2View group reads from. The set is
     * mutable, so subclasses may add to it.
     */
    @Override
    public Set<String> getSupporters(AnalyzerContext context, T value) {
        MrmRepository repository = context.getRepository();
        Set<String> supporters = new HashSet<>();
        if (value.getParent() instanceof ViewNode) {
            supporters.add(GlobalUidUtil.getUidString(repository, value.getParent()));
        }
        XmlObject<?, ?> coNode = ViewTransformUtil.findCOItemForViewNode(repository, value);
        if (coNode != null) {
            supporters.add(GlobalUidUtil.getUidString(repository, coNode));
        }
        return supporters;
    }
}
