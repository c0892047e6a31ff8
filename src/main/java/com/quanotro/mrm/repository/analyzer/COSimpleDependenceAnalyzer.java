package com.quanotro.mrm.repository.analyzer;

import com.quanotro.mrm.repository.beans.schema.COConstrained;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.util.GlobalUidUtil;

import java.util.HashSet;
import java.util.Set;
/**
 * COSimple dependency analyzer: CO roots, child nodes, lookups and relationships.
 */
public class COSimpleDependenceAnalyzer implements Analyzer<COSimple<?, ?>> {

    /**
     * The node's fields and child nodes, the transformation groups and mappings that refer to its
     * path, and for a CO root the views built on it.
     */
    @Override
    public Set<String> getDependents(AnalyzerContext context, COSimple<?, ?> value) {
        MrmRepository repository = context.getRepository();
        Set<String> dependents = new HashSet<>();
        for (COField field : value.getCoFields()) {
            dependents.add(GlobalUidUtil.getUidString(repository, field));
        }
        for (COSimple<?, ?> child : value.getChildNodes()) {
            dependents.add(GlobalUidUtil.getUidString(repository, child));
        }
        dependents.addAll(TransformDependenceAnalyzerHelper.getCoDependents(value, repository));
        if (value instanceof CORoot && repository.getViewConfig() != null) {
            for (ViewRoot viewRoot : repository.getViewConfig().findViewRootsByCoName(value.getName())) {
                dependents.add(GlobalUidUtil.getUidString(repository, viewRoot));
            }
        }
        return dependents;
    }

    /**
     * The node above a child node, the node's base object, and the foreign key of a child's
     * constraint, each when the repository has it.
     */
    @Override
    public Set<String> getSupporters(AnalyzerContext context, COSimple<?, ?> value) {
        MrmRepository repository = context.getRepository();
        Set<String> supporters = new HashSet<>();
        if (value.getParent() instanceof COSimple) {
            supporters.add(GlobalUidUtil.getUidString(repository, value.getParent()));
        }
        MrmBaseObject baseObject = value.findHubObject(repository);
        if (baseObject != null) {
            supporters.add(GlobalUidUtil.getUidString(repository, baseObject));
        }
        if (value instanceof COConstrained) {
            String constraint = ((COConstrained) value).getConstraint();
            MrmForeignKey foreignKey = repository.findForeignKeyByQuanotroObjectName(constraint);
            if (foreignKey != null) {
                supporters.add(GlobalUidUtil.getUidString(repository, foreignKey));
            }
        }
        return supporters;
    }
}
