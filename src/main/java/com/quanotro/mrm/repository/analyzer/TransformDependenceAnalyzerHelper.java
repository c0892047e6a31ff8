/*
 * Static helpers that find which transformation objects refer to a CO node, CO field, view node or
 * view field, returning uid strings. Each builds the node's path with COUtil.buildPath and
 * compares it against paths held by the mappings in the repository's TransformationConfig. A match
 * can be a whole mapping compared by its name, a group found by source or target path, or an input
 * or output of a group's transformations. The mapping kind decides whether the source or the
 * target side is searched. A missing TransformationConfig yields an empty set.
 */
package com.quanotro.mrm.repository.analyzer;

import com.valmeto.mdm.cs.steps.TransformationUtil;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.BE2XML;
import com.quanotro.mrm.repository.beans.schema.CO2CO;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.CVInOut;
import com.quanotro.mrm.repository.beans.schema.CVInput;
import com.quanotro.mrm.repository.beans.schema.CVMapping;
import com.quanotro.mrm.repository.beans.schema.CVOutput;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.View2CO;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.XML2BE;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.GlobalUidUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no state; each method reads the repository passed in and builds a fresh set.
 */
public class TransformDependenceAnalyzerHelper {

    public static Set<String> getCoDependents(XmlObject<?, ?> coNode, MrmRepository repository) {
        // Dispatches on the node's runtime type. Any other XmlObject has no dependents here and
        // gets an immutable empty set.
        if (coNode instanceof COSimple) {
            return  getCoSimpleDependents((COSimple<?, ?>) coNode, repository);
        } else if (coNode instanceof COField) {
            return getCoFieldDependents((COField) coNode, repository);
        }
        return Collections.emptySet();
    }

    private static Set<String> getCoSimpleDependents(COSimple<?, ?> coSimple, MrmRepository repository) {
        Set<String> dependents = new HashSet<>();
        TransformationConfig config = repository.getTransformationConfig();
        if (config != null) {
            // One path is matched against every mapping kind. BE2XML, CO2View and CO2CO groups are
            // looked up by source path, XML2BE and View2CO groups by target path. Duplicates
            // collapse in the set.
            String path = COUtil.buildPath(coSimple);
            for (BE2XML be2XML : config.getBe2XMLs()) {
                AbstractCVGroup<?, ?> group = be2XML.findGroupBySourcePath(repository, path);
                if (group != null) {
                    dependents.add(GlobalUidUtil.getUidString(repository, group));
                }
            }
            for (XML2BE xml2BE : config.getXml2BEs()) {
                AbstractCVGroup<?, ?> group = xml2BE.findGroupByTargetPath(repository, path);
                if (group != null) {
                    dependents.add(GlobalUidUtil.getUidString(repository, group));
                }
            }
            for (CO2View co2View : config.getCo2Views()) {
                AbstractCVGroup<?, ?> group = co2View.findGroupBySourcePath(repository, path);
                if (group != null) {
                    dependents.add(GlobalUidUtil.getUidString(repository, group));
                }
            }
            for (View2CO view2Co : config.getView2COs()) {
                AbstractCVGroup<?, ?> group = view2Co.findGroupByTargetPath(repository, path);
                if (group != null) {
                    dependents.add(GlobalUidUtil.getUidString(repository, group));
                }
            }

            // CO2CO is the only kind where the mapping itself becomes a dependent, when its co
            // value equals the path.
            for (CO2CO co2CO : config.getCo2COs()) {
                if (StringUtils.equals(co2CO.getCo(), path)) {
                    dependents.add(GlobalUidUtil.getUidString(repository, co2CO));
                }
                AbstractCVGroup<?, ?> group = co2CO.findGroupBySourcePath(repository, path);
                if (group != null) {
                    dependents.add(GlobalUidUtil.getUidString(repository, group));
                }
            }
        }

        return dependents;
    }

    public static Set<String> getCoFieldDependents(COField coField, MrmRepository repository) {
        Set<String> dependents = new HashSet<>();
        TransformationConfig config = repository.getTransformationConfig();
        if (config != null) {
            // The flag chooses between inputs of groups keyed by source path (true) and outputs of
            // groups keyed by target path (false). CO2View and BE2XML read the field as an input;
            // View2CO, CO2CO and XML2BE as an output.
            dependents.addAll(getCoFieldDependentMappings(config.getCo2Views(), coField, true, repository));
            dependents.addAll(getCoFieldDependentMappings(config.getView2COs(), coField, false, repository));
            dependents.addAll(getCoFieldDependentMappings(config.getCo2COs(), coField, false, repository));

            dependents.addAll(getCoFieldDependentMappings(config.getBe2XMLs(), coField, true, repository));
            dependents.addAll(getCoFieldDependentMappings(config.getXml2BEs(), coField, false, repository));
        }
        return dependents;
    }

    private static Set<String> getCoFieldDependentMappings(List<? extends CVMapping<?>> mappings,
            COField coField, boolean isInput, MrmRepository repository) {
        Set<String> dependents = new HashSet<>();
        String path = COUtil.buildPath(coField);
        // A dot plus the field name, for example .city. Used below to spot field paths whose last
        // part has this field's name.
        String fieldName = '.' + coField.getName();

        for (CVMapping<?> mapping : mappings) {
            // Keys are the groups' full paths on the chosen side, values the groups.
            Map<String, AbstractCVGroup<?, ?>> groupMap = isInput
                    ? TransformationUtil.groupsBySource(repository, mapping)
                    : TransformationUtil.groupsByTarget(repository, mapping);

            for (Map.Entry<String, AbstractCVGroup<?, ?>> entry : groupMap.entrySet()) {
                AbstractCVGroup<?, ?> group = entry.getValue();
                String groupPath = entry.getKey();
                for (CVTransformation transform : group.getTransformations()) {
                    List<? extends CVInOut> inoutList = isInput ? transform.getInputList() : transform.getOutputList();
                    for (CVInOut inout : inoutList) {
                        String fieldPath = inout.getField();
                        // Joins the group path with the relative field path and removes index
                        // markers, so the result can be compared with the index-free path of the
                        // field.
                        String inoutPath = ViewTransformUtil.removeIndex(COUtil.getChildPath(groupPath, fieldPath));
                        // Exact path match: this input or output reads or writes the field
                        // directly.
                        if (path.equals(inoutPath)) {
                            dependents.add(GlobalUidUtil.getUidString(repository, inout));
                        } else if (fieldPath.endsWith(fieldName)) {
                            //containment in/out: check using outer supporter
                            XmlObject<?, ?> supporterRefNode = COUtil.getNode(repository.getCOConfig(), inoutPath, true);
                            // When the joined path names a different node but ends in the same
                            // field name, the node it resolves to in the CO config is fetched. Its
                            // own built path is then compared, so an input or output reaching the
                            // field through that node still counts.
                            if (supporterRefNode != null && path.equals(COUtil.buildPath(supporterRefNode))) {
                                dependents.add(GlobalUidUtil.getUidString(repository, inout));
                            }
                        }
                    }
                }
            }
        }
        return dependents;
    }

    /**
     * A view node is matched against whole CO2View and View2CO mappings by their view value. It is
     * also matched against their groups: the target side for CO2View and the source side for
     * View2CO.
     */
    public static Set<String> getViewDependents(ViewNode<?, ?> viewNode, MrmRepository repository) {
        Set<String> dependents = new HashSet<>();
        TransformationConfig config = repository.getTransformationConfig();
        if (config != null) {
            String path = COUtil.buildPath(viewNode);
            for (CO2View co2View : config.getCo2Views()) {
                if (StringUtils.equals(co2View.getView(), path)) {
                    dependents.add(GlobalUidUtil.getUidString(repository, co2View));
                }
                AbstractCVGroup<?, ?> group = co2View.findGroupByTargetPath(repository, path);
                if (group != null) {
                    dependents.add(GlobalUidUtil.getUidString(repository, group));
                }
            }
            for (View2CO view2Co : config.getView2COs()) {
                if (StringUtils.equals(view2Co.getView(), path)) {
                    dependents.add(GlobalUidUtil.getUidString(repository, view2Co));
                }
                AbstractCVGroup<?, ?> group = view2Co.findGroupBySourcePath(repository, path);
                if (group != null) {
                    dependents.add(GlobalUidUtil.getUidString(repository, group));
                }
            }
        }
        return dependents;
    }

    public static Set<String> getViewFieldDependents(ViewField viewField, MrmRepository repository) {
        Set<String> dependents = new HashSet<>();
        TransformationConfig config = repository.getTransformationConfig();
        if (config != null) {
            String path = COUtil.buildPath(viewField);
            // Same search as getCoFieldDependentMappings but with exact path matches only: outputs
            // of CO2View groups keyed by target and inputs of View2CO groups keyed by source.
            for (CO2View co2View : config.getCo2Views()) {
                Map<String, AbstractCVGroup<?, ?>> groupMap = TransformationUtil.groupsByTarget(repository, co2View);
                for (Map.Entry<String, AbstractCVGroup<?, ?>> entry : groupMap.entrySet()) {
                    AbstractCVGroup<?, ?> group = entry.getValue();
                    String groupPath = entry.getKey();
                    for (CVTransformation transform : group.getTransformations()) {
                        for (CVOutput output : transform.getOutputList()) {
                            String fieldPath = output.getField();
                            String outputPath = ViewTransformUtil.removeIndex(COUtil.getChildPath(groupPath, fieldPath));
                            if (path.equals(outputPath)) {
                                dependents.add(GlobalUidUtil.getUidString(repository, output));
                            }
                        }
                    }
                }
            }
            for (View2CO view2Co : config.getView2COs()) {
                Map<String, AbstractCVGroup<?, ?>> groupMap = TransformationUtil.groupsBySource(repository, view2Co);
                for (Map.Entry<String, AbstractCVGroup<?, ?>> entry : groupMap.entrySet()) {
                    AbstractCVGroup<?, ?> group = entry.getValue();
                    String groupPath = entry.getKey();
                    for (CVTransformation transform : group.getTransformations()) {
                        for (CVInput input : transform.getInputList()) {
                            String fieldPath = input.getField();
                            String inputPath = ViewTransformUtil.removeIndex(COUtil.getChildPath(groupPath, fieldPath));
                            if (path.equals(inputPath)) {
                                dependents.add(GlobalUidUtil.getUidString(repository, input));
                            }
                        }
                    }
                }
            }
        }
        return dependents;
    }
}
