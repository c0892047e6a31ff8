/*
 * Builds a node's display label from a locale-specific format in which each {name} placeholder is
 * replaced by a value from the data object. The public getters choose the new, exists or task
 * format and pass it to createFormattedLabel. A lookup value is shown as its label field, or else
 * as its id field. If placeholders exist but every one of them resolves to blank, the no-fields
 * format is tried next. When no usable result is produced, the business entity label is returned,
 * or the node name if that label is blank.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Label;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SimpleImpl;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This gets the label to use for a node. The node comes from the business entity model.
 *
 */
public class LabelFormatter {

    /**
     * Captures the text between braces in the named group "field". For example, "{first} ({id})"
     * yields "first" and "id".
     */
    public static final String LABEL_FIELD = "\\{(?<field>[^\\}]+)\\}";
    private static final Logger LOGGER = Logger.getLogger(LabelFormatter.class);
    public static final Pattern PATTERN = Pattern.compile(LABEL_FIELD);
    private static final String FIELD = "field";

    private final MrmRepository mrmRepository;

    public LabelFormatter(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    String getNewLabel(Simple simple, DataObject object) {
        Label label = simple.getLabel(getContextLocale());
        return getFormattedLabel(object, simple, label.getNewFormat(), label);
    }

    public String getExistsLabel(Simple simple, DataObject object) {
        Label label = simple.getLabel(getContextLocale());
        return getFormattedLabel(object, simple, label.getExistsFormat(), label);
    }

    /**
     * With no context, a null locale is passed to getLabel.
     */
    private static Locale getContextLocale() {
        BESContext besCtx = BESContext.getContext();
        return besCtx != null ? besCtx.getLocale() : null;
    }

    public String getTaskLabel(Simple simple, DataObject object) {
        Label label = simple.getLabel(getContextLocale());
        return getFormattedLabel(object, simple, label.getTaskFormat(), label);
    }

    /**
     * The fallback callable formats with the no-fields format and a null fallback, so there is at
     * most one retry before the node label is used.
     */
    private String getFormattedLabel(final DataObject object, Simple simple, final String labelFormat,
                                     final Label label) {
        final COSimple<?, ?> coSimple = ((SimpleImpl) simple).getDelegate();

        return createFormattedLabel(object, coSimple, label, labelFormat, new Callable<String>() {
            @Override
            public String call() {
                return createFormattedLabel(object, coSimple, label, label.getNoFieldsFormat(), null);
            }
        });
    }

    String createFormattedLabel(final DataObject object, BENode beNode, final Label label, final String labelFormat,
                                final Callable<String> getNoFields) {
        // A data object that is not a BaseObject, or a blank format, skips substitution and goes
        // straight to the node label.
        if (object instanceof BaseObject && StringUtils.isNotBlank(labelFormat)) {
            // find all of the fields referenced in the label and replace them with values found in the data object
            Matcher matcher = PATTERN.matcher(labelFormat);
            final StringBuffer sb = new StringBuffer();
            boolean hasFieldValues = false;
            boolean hasFields = false;
            while (matcher.find()) {
                hasFields = true;

                String field = matcher.group(FIELD);
                String replacement;
                // "{label}" is reserved. It expands to the business entity label, or to the node
                // name, rather than to a data field.
                if ("label".equals(field)) {
                    replacement = getNotNullLabel(label, beNode);
                } else {
                    // Placeholder names are model paths. They are converted to SDO XPath before
                    // the value is read.
                    String sdoXPath = COUtil.coPath2SdoXPath(field);
                    Object value = object.get(sdoXPath);
                    // lookups keep their value in a data object. Replace it with the label if set,
                    // otherwise with the id if set.
                    if (value instanceof DataObject) {
                        DataObject dataObject = (DataObject) value;
                        // Uses the lookup info of any field named like the placeholder that has
                        // such info.
                        Optional<LookupInfo> lookupInfoOptional = beNode.getFields(mrmRepository).stream()
                                .filter(f -> f.getName().equals(field))
                                .map(f -> f.getMetadata(mrmRepository))
                                .map(BEFieldMeta::getLookupInfo)
                                .filter(Objects::nonNull)
                                .findAny();
                        if (lookupInfoOptional.isPresent()) {
                            LookupInfo lookupInfo = lookupInfoOptional.get();
                            // The label field is preferred over the id field. If neither is set,
                            // the nested data object itself is stringified.
                            if (dataObject.isSet(lookupInfo.getLabelField())) {
                                value = dataObject.get(lookupInfo.getLabelField());
                            } else if (dataObject.isSet(lookupInfo.getIdField())) {
                                value = dataObject.get(lookupInfo.getIdField());
                            }
                        }
                    }
                    replacement = (value != null) ? String.valueOf(value) : "";
                }
                hasFieldValues |= StringUtils.isNotBlank(replacement);
                // quoteReplacement keeps "$" and "\" in a value from being read as group
                // references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(sb);

            // Example: for "{first} {last}" with both values null, the placeholders exist but none
            // has a value, so the fallback is used. For "Person", which has no placeholders, the
            // format is returned as it is.
            boolean needNoLabelFormat = hasFields && !hasFieldValues;
            if (!needNoLabelFormat) {
                return sb.toString();
            } else if (getNoFields != null) {
                try {
                    return getNoFields.call();
                } catch (Exception e) {
                    // A failure in the fallback is only logged at debug level, and the node label
                    // is returned.
                    LOGGER.debug(e.getMessage(), e);
                }
            }
        }

        return getNotNullLabel(label, beNode);
    }

    /**
     * @param labelFormat the label format
     * @return unmodifiable set of field names used in the labelFormat
     */
    public static Set<String> getLabelFields(String labelFormat) {
        // A null or blank format yields an empty set. Duplicate placeholders are collapsed into
        // one entry.
        if (StringUtils.isBlank(labelFormat))
            return Collections.emptySet();

        final Set<String> fields = new HashSet<>();
        final Matcher matcher = PATTERN.matcher(labelFormat);
        while (matcher.find()) {
            fields.add(matcher.group(FIELD));
        }
        return Collections.unmodifiableSet(fields);
    }

    /**
     * Falls back to the node name when the business entity label is blank.
     */
    private static String getNotNullLabel(Label label, BENode beNode) {
        String sLabel = label.getBELabel();
        if (StringUtils.isBlank(sLabel)) {
            sLabel = beNode.getName();
        }
        return sLabel;
    }
}
