package com.quanotro.mrm.repository.analyzer;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.GlobalUidUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * ViewField dependency analyzer
 */
public class ViewFieldDependenceAnalyzer implements Analyzer<ViewField> {

    /**
     * The CO2View outputs that write the field and the View2CO inputs that read it.
     */
    @Override
    public Set<String> getDependents(AnalyzerContext context, ViewField value) {
        return TransformDependenceAnalyzerHelper.getViewFieldDependents(value, context.getRepository());
    }

    /**
     * The field's node, and the CO item the view's CO2View mapping reads the field from.
     */
    @Override
    public Set<String> getSupporters(AnalyzerContext context, ViewField value) {
        MrmRepository repository = context.getRepository();
        Set<String> supporters = new HashSet<>();
        supporters.add(GlobalUidUtil.getUidString(repository, value.getParent()));
        XmlObject<?, ?> coItem = ViewTransformUtil.findCOItemForViewField(repository, value);
        if (coItem != null) {
            supporters.add(GlobalUidUtil.getUidString(repository, coItem));
        }
        return supporters;
    }
}
