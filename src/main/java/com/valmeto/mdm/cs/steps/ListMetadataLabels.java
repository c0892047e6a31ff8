/*
 * Builds a flat, key-sorted map from metadata label keys to localized text for one locale.
 * generate() creates a LocalizationHelper and walks entities, business-entity views, lookups,
 * relationships and task types in that order. Each node is handled recursively by
 * buildLocalizationEntries, which writes five node-level label keys and one key per field under
 * the node's path. Every value comes from the helper, given a default taken from the repository
 * metadata. Views read defaults that were already written into the map, so entities must be
 * processed before them.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.meta.LocalizationHelper;
import com.valmeto.mdm.cs.steps.meta.MetadataHelper;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COLookup;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.TaskType;
import com.quanotro.mrm.repository.beans.schema.ViewConfig;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class ListMetadataLabels {

    private MrmRepository mrmRepository;

    public ListMetadataLabels(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    public Map<String, String> generate(Locale locale) throws StepException {

        // A TreeMap keeps the keys sorted, and a key written twice keeps the last value.
        Map<String, String> result = new TreeMap<>();

        LocalizationHelper localizationHelper = new LocalizationHelper(locale, mrmRepository);

        processEntities(result, localizationHelper);

        processBEViews(result, localizationHelper);

        processLookups(result, localizationHelper);

        processRelationships(result, localizationHelper);

        processTasks(result, localizationHelper);

        return result;
    }

    private void processTasks(Map<String, String> result, LocalizationHelper i18n) {
        TaskConfig taskConfig = mrmRepository.getTaskConfig();
        for (TaskType type : taskConfig.getTaskTypes()) {
            String taskTypeKey = i18n.getTaskTypeKey(type.getName());
            // Task labels use the helper's task-type key and fall back to the label configured on
            // the task type.
            result.put(taskTypeKey, i18n.getValue(taskTypeKey, type.getLabel()));
        }
    }

    private void processEntities(Map<String, String> bundle, LocalizationHelper localizationHelper) {

        COConfig coConfig = mrmRepository.getCOConfig();
        for (CORoot entity : coConfig.getCoRoots()) {
            buildLocalizationEntries(entity, MetadataHelper.ObjectType.ENTITY, bundle, localizationHelper);
        }
    }

    private void processBEViews(Map<String, String> bundle, LocalizationHelper localizationHelper) {

        ViewConfig coConfig = mrmRepository.getViewConfig();
        // Views are passed as ENTITY type, so their relationship fields are not skipped.
        for (ViewRoot entity : coConfig.getViewRoots()) {
            buildLocalizationEntries(entity, MetadataHelper.ObjectType.ENTITY, bundle, localizationHelper);
        }
    }

    private void processLookups(Map<String, String> bundle, LocalizationHelper localizationHelper) {

        COConfig coConfig = mrmRepository.getCOConfig();
        for (COLookup lookup : coConfig.getCoLookups()) {
            buildLocalizationEntries(lookup, MetadataHelper.ObjectType.LOOKUP, bundle, localizationHelper);
        }
    }

    private void processRelationships(Map<String, String> bundle, LocalizationHelper localizationHelper) {

        COConfig coConfig = mrmRepository.getCOConfig();
        for (CORelationship relationship : coConfig.getCoRelationships()) {
            buildLocalizationEntries(relationship, MetadataHelper.ObjectType.RELATIONSHIP, bundle, localizationHelper);
        }
    }

    /**
     * These suffixes are written under each node path. For a node at path Person they give
     * Person.label, Person.label.newFormat and so on. For COSimple nodes the first keeps the
     * node's own label, while the others map to format getters in getBELabelValue.
     */
    private static String[] BE_LABELS = new String[] { "label", "label.newFormat", "label.existsFormat",
            "label.taskFormat", "label.noFieldsFormat" };
    private static final String DOT = ".";

    public void buildLocalizationEntries(BENode beNode, MetadataHelper.ObjectType type, Map<String, String> bundle,
            LocalizationHelper localizationHelper) {

        List<? extends BEField> fields = beNode.getFields(mrmRepository);
        List<? extends BENode> childNodes = beNode.getChildAndReferenceNodes();

        MetadataHelper.convertRefsToFields(fields, childNodes);

        String nodePath = COUtil.buildPath((XmlObject) beNode);

        for (String labelSuffix : BE_LABELS) {
            String labelPath = nodePath + DOT + labelSuffix;
            String defaultValue = getBELabelValue(beNode, labelSuffix, bundle);
            String label = localizationHelper.getValue(labelPath, defaultValue);
            bundle.put(labelPath, label);
        }

        for (BEField beField : fields) {
            // skip relationship fields of relationships
            if (type.equals(MetadataHelper.ObjectType.RELATIONSHIP) && MetadataHelper.isCoRelationshipField(beField)) {
                continue;
            }
            String fieldName = beField.getName();
            String fieldPath = nodePath + DOT + fieldName;
            String label = localizationHelper.getValue(fieldPath, getDefaultFieldValue(beField, fieldName));
            bundle.put(fieldPath, label);
        }

        // Recursion carries the same type and bundle, so child keys sit beside parent keys in one
        // flat map, distinguished by the paths from COUtil.buildPath.
        for (BENode childNode : childNodes) {
            buildLocalizationEntries(childNode, type, bundle, localizationHelper);
        }
    }

    /**
     * Precedence is the field's own label if not null (even if empty), else the metadata label if
     * not blank, else the field name. For example, a field firstName with no label and a blank
     * metadata label yields firstName.
     */
    private String getDefaultFieldValue(BEField beField, String fieldName) {
        BEFieldMeta metadata = beField.getMetadata(mrmRepository);
        String label = metadata.getLabel();
        if (StringUtils.isBlank(label)) {
            label = fieldName;
        }
        return beField.getLabel() == null ? label : beField.getLabel();
    }

    private String getBELabelValue(BENode beNode, String labelSuffix, Map<String, String> bundle) {

        String label = beNode.getLabel();

        if (beNode instanceof COSimple) {
            COSimple<?, ?> coSimple = (COSimple<?, ?>) beNode;
            // There is no case for label, so that suffix keeps the node's own label. The format
            // getters may return null, which falls back to the node name below.
            switch (labelSuffix) {
                case "label.newFormat":
                    label = coSimple.getLabelNewFormat();
                    break;
                case "label.existsFormat":
                    label = coSimple.getLabelExistsFormat();
                    break;
                case "label.taskFormat":
                    label = coSimple.getLabelTaskFormat();
                    break;
                case "label.noFieldsFormat":
                    label = coSimple.getLabelNoFieldsFormat();
                    break;
            }
        } else if (beNode instanceof ViewRoot) {
            // A view takes every suffix, label included, from the entry already written under its
            // CO name plus the suffix. If that key is missing, the node name is used.
            String key = ((ViewRoot) beNode).getCoName();
            label = bundle.get(key + DOT + labelSuffix);
        }

        if (null == label) {
            label = beNode.getName();
        }
        return label;
    }

    MrmRepository getRepository(StepContext stepContext) throws StepException {
        return StepHelper.getRepository(stepContext);
    }

}
