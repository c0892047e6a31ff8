package com.quanotro.mrm.repository.analyzer;

import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.GlobalUidUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * COField dependency analyzer
 */
public class COFieldDependenceAnalyzer implements Analyzer<COField> {

    /**
     * The transformation inputs and outputs that read or write the field.
     */
    @Override
    public Set<String> getDependents(AnalyzerContext context, COField value) {
        return TransformDependenceAnalyzerHelper.getCoFieldDependents(value, context.getRepository());
    }

    /**
     * The field's node, and its column when the node's base object has it.
     */
    @Override
    public Set<String> getSupporters(AnalyzerContext context, COField value) {
        MrmRepository repository = context.getRepository();
        Set<String> supporters = new HashSet<>();
        supporters.add(GlobalUidUtil.getUidString(repository, value.getParent()));
        MrmColumn column = value.getColumn(repository);
        if (column != null) {
            supporters.add(GlobalUidUtil.getUidString(repository, column));
        }
        return supporters;
    }
}
