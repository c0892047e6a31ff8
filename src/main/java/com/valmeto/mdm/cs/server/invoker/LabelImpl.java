package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.util.COUtil;
import com.valmeto.mdm.cs.steps.meta.LocalizationHelper;

import java.util.Locale;

/**
 * The label of a CO node: each value is looked up in the BES metadata bundle under the node's
 * path with a "label" suffix (e.g. "Person.Address.label.newFormat"), and the configured label or
 * format is the default.
 */
public class LabelImpl<T extends COSimple<?, ?>> implements Label {

    private final T delegate;

    private final LocalizationHelper localizationHelper;

    /**
     * @param locale the locale the helper looks values up for
     */
    public LabelImpl(Locale locale, T delegate, LocalizationHelper localizationHelper) {
        this.delegate = delegate;
        this.localizationHelper = localizationHelper;
    }

    private String getValue(String suffix, String defaultValue) {
        return localizationHelper.getValue(COUtil.buildPath(delegate) + "." + suffix, defaultValue);
    }

    @Override
    public String getBELabel() {
        return getValue("label", delegate.getLabel());
    }

    @Override
    public String getNewFormat() {
        return getValue("label.newFormat", delegate.getLabelNewFormat());
    }

    @Override
    public String getExistsFormat() {
        return getValue("label.existsFormat", delegate.getLabelExistsFormat());
    }

    @Override
    public String getTaskFormat() {
        return getValue("label.taskFormat", delegate.getLabelTaskFormat());
    }

    @Override
    public String getNoFieldsFormat() {
        return getValue("label.noFieldsFormat", delegate.getLabelNoFieldsFormat());
    }
}
