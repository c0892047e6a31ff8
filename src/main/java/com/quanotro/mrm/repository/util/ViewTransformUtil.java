/*
 * Resolves mappings between view elements and CO nodes from the repository's transformation
 * config. The CO2View side maps CO to view, and View2CO maps view to CO. Each lookup takes the
 * name of the view's root to pick the mapping, then finds a group by a view path. It then joins
 * the group's source or target path with an InOut field, strips bracketed indices, and resolves
 * the result with COUtil.getNode against the CO config. A missing config, mapping, group or field
 * gives null or an empty list, except that an unknown transformation type throws. PathHolder and
 * PathElementHolder split a CO path into named elements with optional numeric indices; the only
 * shared state is the compiled pattern and the logger.
 */
package com.quanotro.mrm.repository.util;

import com.valmeto.mdm.cs.steps.TransformationUtil;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COLookupField;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.View2CO;
import com.quanotro.mrm.repository.beans.schema.ViewChildMany;
import com.quanotro.mrm.repository.beans.schema.ViewChildOne;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ViewTransformUtil {

    /**
     * Used only for debug messages when the TRANSFORMATIONS config or a view's co2view/view2co
     * mapping is absent.
     */
    private static final Logger LOGGER = Logger.getLogger(ViewTransformUtil.class);

    /**
     * Matches a bracketed run of digits such as "[3]" anywhere in a path, so
     * "Person[0].Address[12]" has two matches; shared by removeIndex and PathElementHolder.
     */
    private static final Pattern INDEX = Pattern.compile("\\[\\d+\\]");

    /**
     * All members are static, so the class is never instantiated.
     */
    private ViewTransformUtil() {
    }

    /**
     * 
     * Traverses through the transformation to find the first input that matches
     * the given coPath and returns the corresponding output path e.g. Given an
     * input "/Product.Color" and output "/View.Person.Color" the result would be
     * "/View.Person.Color"
     */
    public static String findViewPathForCOPath(MrmRepository mrmRepository, ViewRoot viewRoot, String coPath) {
        // get the transformation for the view
        final String viewName = viewRoot.getName();
        // No config, no co2view for the view, or no matching input all lead to null.
        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();

        if (transformationConfig == null) {
            return null;
        }

        CO2View co2View = transformationConfig.findCo2View(viewName);
        if (co2View == null) {
            return null;
        }
        // traverse the transformation to find the selected coPath
        Map<String, AbstractCVGroup<?, ?>> groupMap = TransformationUtil.groupsBySource(mrmRepository, co2View);
        for (Map.Entry<String, AbstractCVGroup<?, ?>> entry : groupMap.entrySet()) {
            final AbstractCVGroup<?, ?> group = entry.getValue();

            final String source = entry.getKey();
            List<BENodeTransformation> transformations = group.getTransformations(mrmRepository);
            // Go through the transformations to find the one that matches the
            // selected co path
            for (BENodeTransformation transformation : transformations) {
                // Only "direct" transformations are searched; cleanse and soap transformations
                // never produce a result here.
                if ("direct".equals(transformation.getType())) {
                    List<? extends InOut> inputs = transformation.getInputs();
                    for (InOut input : inputs) {
                        final String field = input.getField();
                        // Only the built path is index-stripped, so coPath must itself be
                        // index-free to match: source "Product[0]" with field "Color" gives
                        // "Product.Color".
                        final String pathFromGroup = removeIndex(source + "." + field);
                        if (pathFromGroup.equals(coPath)) {
                            List<? extends InOut> outputs = transformation.getOutputs();
                            for (InOut output : outputs) {
                                // An output pairs with the input that has the same name, compared
                                // null-safely; with several outputs, the first such pair is used.
                                if (StringUtils.equals(output.getName(), input.getName())) {
                                    // The group's target path plus the output field, e.g. target
                                    // "View.Person" and field "Color" give "View.Person.Color";
                                    // indices in the output field are kept.
                                    return group.getTargetPath(mrmRepository) + "." + output.getField();
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Transforms ViewField object to BEField object. This is a shortcut for
     * findCOItemForViewField() method.
     * 
     * @see #findCOItemForViewField(MrmRepository, ViewField)
     */
    public static BEField findBEFieldForViewField(MrmRepository repository, ViewField viewField) {
        // A COReferenceOne is wrapped as a COLookupField; null passes through the cast as null,
        // and any other node must be a BEField or the cast fails.
        XmlObject<?, ?> xmlObject = findCOItemForViewField(repository, viewField);
        if (xmlObject instanceof COReferenceOne) {
            // transform COReferenceOne to COLookupField
            return new COLookupField((COReferenceOne) xmlObject);
        }
        return (BEField) xmlObject;
    }

    /**
     * Finds CO object (COField, COSimple, COReferenceEntity) for the given ViewField.
     * Returns null if the appropriate CO object can't be found.
     */
    public static XmlObject<?, ?> findCOItemForViewField(MrmRepository mrmRepository, ViewField viewField) {
        // get the transformation for the view
        BENode viewRoot = (BENode) COUtil.getRootXmlObject(viewField);
        String viewName = viewRoot.getName();
        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();

        if (transformationConfig == null) {
            return null;
        }

        CO2View co2View = transformationConfig.findCo2View(viewName);
        if (co2View == null) {
            return null;
        }

        // The field's parent is cast to ViewNode; it is the start of the climb to the group root.
        ViewNode<?, ?> viewNode = (ViewNode<?, ?>) viewField.getParent();

        // Find the group root
        ViewNode<?, ?> viewGroupRoot = getGroupRoot(viewNode);

        // The group root is the nearest ancestor that is not a ViewChildOne. The field path must
        // begin with the group path: "View.Person" and "View.Person.Address.City" give
        // "Address.City", where the +1 skips the separating dot.
        String viewGroupPath = COUtil.buildPath(viewGroupRoot);
        String viewFieldPath = COUtil.buildPath(viewField);
        String viewFieldPathInsideGroup = viewFieldPath.substring(viewGroupPath.length() + 1);
        // The group is looked up by its target (view-side) path; without one, the field is not
        // covered by this view's mapping.
        AbstractCVGroup<?, ?> cvGroup = co2View.findGroupByTargetPath(mrmRepository, viewGroupPath);
        if (cvGroup == null) {
            return null;
        }

        // The group maps the view-relative field path to the CO-relative input field; null means
        // the view field has no CO source.
        String coFieldPathInsideGroup = cvGroup.findInputField(viewFieldPathInsideGroup);
        if (coFieldPathInsideGroup == null) {
            // no mapping to CO
            return null;
        }

        // Get the co field
        String coGroupPath = cvGroup.getSourcePath(mrmRepository);
        // Source "Product[0]" and field "Color[1]" become "Product.Color", which is then resolved
        // in the CO config.
        String coFieldPath = removeIndex(coGroupPath + "." + coFieldPathInsideGroup);
        return COUtil.getNode(mrmRepository.getCOConfig(), coFieldPath, true);
    }

    /**
     * Follows the same steps as findCOItemForViewField but returns the CO node at the group's
     * source path, so a node and its ViewChildOne descendants all resolve to one CO node. The
     * source path is passed without removing indices.
     */
    public static XmlObject<?, ?> findCOItemForViewNode(MrmRepository mrmRepository, ViewNode viewNode) {
        // get the transformation for the view
        BENode viewRoot = (BENode) COUtil.getRootXmlObject(viewNode);
        String viewName = viewRoot.getName();
        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();

        if (transformationConfig == null) {
            return null;
        }

        CO2View co2View = transformationConfig.findCo2View(viewName);
        if (co2View == null) {
            return null;
        }

        // Find the group root
        ViewNode<?, ?> viewGroupRoot = getGroupRoot(viewNode);

        String viewGroupPath = COUtil.buildPath(viewGroupRoot);
        AbstractCVGroup<?, ?> cvGroup = co2View.findGroupByTargetPath(mrmRepository, viewGroupPath);
        if (cvGroup == null) {
            return null;
        }

        // Get the CO node of the group
        String coGroupPath = cvGroup.getSourcePath(mrmRepository);
        return COUtil.getNode(mrmRepository.getCOConfig(), coGroupPath, true);
    }

    /**
     * Removes every bracketed index: "A[1].B[23].C" becomes "A.B.C", and a path without brackets
     * is returned unchanged.
     */
    public static String removeIndex(String path) {
        return INDEX.matcher(path).replaceAll("");
    }

    /**
     * For each input of each transformation in the group, records as a PathHolder the path of the
     * CO node the input reads from. Inputs that do not resolve to a node are skipped.
     */
    public static Collection<PathHolder> getSourceCoNodes(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group) {
        Collection<PathHolder> paths = new HashSet<PathHolder>();
        final List<CVTransformation> transformations = group.getTransformations();
        for (CVTransformation transformation : transformations) {
            final List<? extends InOut> inputs = transformation.getInputs();
            for (InOut input : inputs) {
                String field = input.getField();
                String coPath = removeIndex(field);

                String fullPath;
                boolean fromRoot = false;
                // Each leading "../../" drops one trailing segment of the group's source path. For
                // source "Root.Order.Line" and input "../../X", i moves to the dot before "Line",
                // which gives "Root.Order". The text after the prefixes is not appended.
                if (coPath.startsWith("../../")) {
                    String sourcePath = group.getSourcePath(mrmRepository);
                    int i = sourcePath.length();
                    String s = coPath;
                    while (s.startsWith("../../")) {
                        s = s.substring(6);
                        i = sourcePath.lastIndexOf('.', i - 1);
                    }
                    fullPath = sourcePath.substring(0, i);
                    int dot = fullPath.indexOf('.');
                    // The field becomes the ancestor path without its first segment: "Root.Order"
                    // gives "Order", and a single-segment ancestor gives "".
                    field = dot > 0 ? fullPath.substring(dot + 1) : "";
                    fromRoot = true;
                } else {
                    // A relative input is appended to the index-free source path, e.g. "Product"
                    // with "Price.Amount" gives "Product.Price.Amount".
                    fullPath = removeIndex(group.getSourcePath(mrmRepository)) + "." + coPath;
                }
                XmlObject<?, ?> node = COUtil.getNode(mrmRepository.getCOConfig(), fullPath, true);
                if (node != null) {
                    // A COField is a leaf, so its parent path is recorded instead, and only when
                    // the field has a dot; a field sitting directly on the group node adds
                    // nothing. Other nodes record the field path with the fromRoot flag, and any
                    // bracketed indices it still holds become element indices.
                    if (node instanceof COField) {
                        // Set the full path to the parent node
                        if (field.contains(".")) {
                            paths.add(new PathHolder(COUtil.getParentPath(field)));
                        }
                    } else {
                        paths.add(new PathHolder(field, fromRoot));
                    }
                }
            }
        }
        return paths;
    }

    /**
     * A CO path split by COUtil.splitCoPath into elements. fromRoot marks paths taken from an
     * ancestor of the group's source through a "../../" input.
     */
    public static class PathHolder {
        private final List<PathElementHolder> elements = new ArrayList<PathElementHolder>();

        private final boolean fromRoot;

        public PathHolder(String fullPath) {
            this(fullPath, false);
        }

        public PathHolder(String fullPath, boolean fromRoot) {
            String[] items = COUtil.splitCoPath(fullPath);
            for (String item : items) {
                elements.add(new PathElementHolder(item));
            }
            this.fromRoot = fromRoot;
        }

        /**
         * Skips as many leading items of fullPath as shift splits into: if shift gives 2 items and
         * fullPath 4, only items 3 and 4 are kept. A blank fullPath starts at 0, and a shift
         * longer than fullPath leaves no elements.
         */
        public PathHolder(String shift, String fullPath) {
            int i = StringUtils.isBlank(fullPath) ? 0 : COUtil.splitCoPath(shift).length;
            String[] items = COUtil.splitCoPath(fullPath);
            for (; i < items.length; i++) {
                elements.add(new PathElementHolder(items[i]));
            }
            this.fromRoot = false;
        }

        public boolean isFromRoot() {
            return fromRoot;
        }

        /**
         * Elements are filled only in the constructors; callers get a read-only view.
         */
        public List<PathElementHolder> getElements() {
            return Collections.unmodifiableList(elements);
        }
    }

    /**
     * One path segment: the name without brackets plus the index from its first bracket, or null
     * when there is none.
     */
    public static class PathElementHolder {
        private final String name;

        private final Integer index;

        PathElementHolder(String name) {
            // "Line[3]" gives name "Line" and index 3. Only the first bracket is parsed, but every
            // bracket is removed from the name; digits beyond int range make parseInt throw
            // NumberFormatException.
            Matcher matcher = INDEX.matcher(name);
            if (matcher.find()) {
                String group = matcher.group(0).replace("[", "").replace("]", "");
                index = Integer.parseInt(group);
                this.name = removeIndex(name);
            } else {
                index = null;
                this.name = name;
            }
        }

        public Integer getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Builds the distinct parent paths of source path plus each input field, e.g. "Product" and
     * "Price.Amount" give "Product.Price". Each path is then resolved, and a COReferenceOne is
     * replaced by its parent. Duplicates are removed by path, not by node, and the order follows
     * the HashSet.
     */
    public static List<COSimple> getCoNodesFromC2VGroup(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group) {
        // gather a unique list of CO nodes by their path
        final Set<String> coNodeNames = new HashSet<String>();
        final List<CVTransformation> transformations = group.getTransformations();
        for (CVTransformation transformation : transformations) {
            final List<? extends InOut> inputs = transformation.getInputs();
            for (InOut input : inputs) {
                final String field = input.getField();
                final String coPath = removeIndex(field);
                final String fullPath = removeIndex(group.getSourcePath(mrmRepository)) + "." + coPath;
                coNodeNames.add(COUtil.getParentPath(fullPath));
            }
        }

        // get each CO node from the repository using its path
        List<COSimple> coNodes = new ArrayList<COSimple>();
        for (String coNodeName : coNodeNames) {
            Object object = COUtil.getNode(mrmRepository.getCOConfig(), coNodeName, true);
            if (object != null) {
                if (object instanceof COReferenceOne) {
                    COReferenceOne coReferenceOne = (COReferenceOne) object;
                    coNodes.add((COSimple) coReferenceOne.getParent());
                } else {
                    coNodes.add((COSimple) object);
                }
            }
        }
        return coNodes;
    }

    /**
     * Finds the CO-to-view group for the field's parent, then for each transformation the output
     * naming the field and the input with the same name. A direct type yields that input's
     * BEField, cleanse or soap yields BEFields for all of its inputs, and any other type throws,
     * discarding fields already gathered.
     */
    public static List<BEField> getCoFieldsFromC2VGroup(MrmRepository mrmRepository, ViewField viewField) {
        ViewNode<?, ?> viewNode = (ViewNode<?, ?>) viewField.getParent();
        AbstractCVGroup<?, ?> group = getC2VGroupForTarget(mrmRepository, viewNode);
        if (group == null) {
            return Collections.emptyList();
        }

        final List<CVTransformation> transformations = group.getTransformations();
        // Null transformations give an empty list here, whereas getCoNodesFromC2VGroup iterates
        // the list directly.
        if (transformations == null) {
            return Collections.emptyList();
        }

        List<BEField> coFields = new ArrayList<BEField>();
        for (CVTransformation transformation : transformations) {
            // find output
            InOut output = findOutputByField(transformation, viewField, viewNode, "");
            if (output == null) {
                continue;
            }
            InOut input = transformation.findInputByName(output.getName());
            if (input == null) {
                continue;
            }

            if ("direct".equals(transformation.getType())) {
                BEField beField = createBEFieldUsingInput(mrmRepository, group, input);
                if (beField != null) {
                    coFields.add(beField);
                }
            } else if ("cleanse".equals(transformation.getType()) || "soap".equals(transformation.getType())) {
                coFields.addAll(createBEFieldsUsingInputs(mrmRepository, group, transformation.getInputs()));
            } else {
                throw new IllegalArgumentException("transformation.getType");
            }
        }

        return coFields;
    }

    private static InOut findOutputByField(CVTransformation transformation, ViewField viewField,
            ViewNode<?, ?> viewNode, String prefix) {
        // Tries ever longer names toward the root: "City" under Address under Person tries "City",
        // then "Address.City", then "Person.Address.City". It stops at a match or when the parent
        // is not a ViewNode.
        InOut input = transformation.findOutputByField(prefix + viewField.getName());
        if (input == null && viewNode.getParent() instanceof ViewNode) {
            return findOutputByField(transformation, viewField, (ViewNode<?, ?>) viewNode.getParent(),
                    viewNode.getName() + "." + prefix);
        }
        return input;
    }

    public static List<CVTransformation> getC2VTransformationsForTarget(MrmRepository mrmRepository,
            ViewNode<?, ?> target) {
        // A new mutable list, empty when there is no group or no transformations, so callers may
        // modify it.
        List<CVTransformation> transformations = new ArrayList<CVTransformation>();

        AbstractCVGroup<?, ?> c2vGroup = getC2VGroupForTarget(mrmRepository, target);
        if (c2vGroup != null) {
            List<CVTransformation> c2vTransformations = c2vGroup.getTransformations();
            if (c2vTransformations != null) {
                transformations.addAll(c2vTransformations);
            }
        }

        return transformations;
    }

    public static AbstractCVGroup<?, ?> getC2VGroupForTarget(MrmRepository mrmRepository, ViewNode<?, ?> target) {
        BENode viewRoot = (BENode) COUtil.getRootXmlObject(target);
        String viewNodePath = COUtil.buildPath(target);

        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();
        if (transformationConfig != null) {
            final String viewName = viewRoot.getName();
            CO2View co2View = transformationConfig.findCo2View(viewName);
            if (co2View != null) {
                // The node's full path matches either the group's target path or an output field.
                return co2View.findGroupByTargetPathOrOutputField(mrmRepository, viewNodePath);
            }
            // <co2view> not found
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("<co2view view='" + viewName + "'/> is not found");
            }
        } else {
            // No 'TRANSFORMATIONS' CO/CS config is found
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("'TRANSFORMATIONS' CO/CS config is not found.");
            }
        }
        // No transformation found
        return null;
    }

    /**
     * Mirrors getCoNodesFromC2VGroup but for the view-to-CO direction: it uses output fields
     * joined to the group's target path, with the same parent-path and COReferenceOne handling.
     */
    public static List<COSimple> getCoNodesFromV2CGroup(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group) {
        // gather a unique list of CO nodes by their path
        final Set<String> coNodeNames = new HashSet<String>();
        final List<CVTransformation> transformations = group.getTransformations();
        for (CVTransformation transformation : transformations) {
            final List<? extends InOut> outputs = transformation.getOutputs();
            for (InOut output : outputs) {
                final String field = output.getField();
                final String coPath = removeIndex(field);
                final String fullPath = removeIndex(group.getTargetPath(mrmRepository)) + "." + coPath;
                coNodeNames.add(COUtil.getParentPath(fullPath));
            }
        }

        // get each CO node from the repository using its path
        List<COSimple> coNodes = new ArrayList<COSimple>();
        for (String coNodeName : coNodeNames) {
            Object object = COUtil.getNode(mrmRepository.getCOConfig(), coNodeName, true);
            if (object != null) {
                if (object instanceof COReferenceOne) {
                    COReferenceOne coReferenceOne = (COReferenceOne) object;
                    coNodes.add((COSimple) coReferenceOne.getParent());
                } else {
                    coNodes.add((COSimple) object);
                }
            }
        }
        return coNodes;
    }

    /**
     * Mirrors getCoFieldsFromC2VGroup in the view-to-CO direction: the view field is matched as an
     * input and the CO fields come from outputs. An unknown transformation type throws
     * IllegalArgumentException here as well.
     */
    public static List<BEField> getCoFieldsFromV2CGroup(MrmRepository mrmRepository, ViewField viewField) {
        ViewNode<?, ?> viewNode = (ViewNode<?, ?>) viewField.getParent();
        AbstractCVGroup<?, ?> group = getV2CGroupForSource(mrmRepository, viewNode);
        if (group == null) {
            return Collections.emptyList();
        }

        final List<CVTransformation> transformations = group.getTransformations();
        if (transformations == null) {
            return Collections.emptyList();
        }

        List<BEField> coFields = new ArrayList<BEField>();
        for (CVTransformation transformation : transformations) {
            // find input
            InOut input = findInputByField(transformation, viewField, viewNode, "");
            if (input == null) {
                continue;
            }
            InOut output = transformation.findOutputByName(input.getName());
            if (output == null) {
                continue;
            }

            if ("direct".equals(transformation.getType())) {
                BEField beField = createBEFieldUsingOutput(mrmRepository, group, output);
                if (beField != null) {
                    coFields.add(beField);
                }
            } else if ("cleanse".equals(transformation.getType()) || "soap".equals(transformation.getType())) {
                coFields.addAll(createBEFieldsUsingOutputs(mrmRepository, group, transformation.getOutputs()));
            } else {
                throw new IllegalArgumentException("transformation.getType");
            }
        }

        return coFields;
    }

    private static InOut findInputByField(CVTransformation transformation, ViewField viewField,
            ViewNode<?, ?> viewNode, String prefix) {
        // Same ancestor-prefix search as findOutputByField, applied to input fields.
        InOut input = transformation.findInputByField(prefix + viewField.getName());
        if (input == null && viewNode.getParent() instanceof ViewNode) {
            return findInputByField(transformation, viewField, (ViewNode<?, ?>) viewNode.getParent(),
                    viewNode.getName() + "." + prefix);
        }
        return input;
    }

    public static List<CVTransformation> getV2CTransformationsForSource(MrmRepository mrmRepository,
            ViewNode<?, ?> source) {
        // A new mutable list, empty when no view-to-CO group or transformations exist.
        List<CVTransformation> transformations = new ArrayList<CVTransformation>();

        AbstractCVGroup<?, ?> v2cGroup = getV2CGroupForSource(mrmRepository, source);
        if (v2cGroup != null) {
            List<CVTransformation> v2cTransformation = v2cGroup.getTransformations();
            if (v2cTransformation != null) {
                transformations.addAll(v2cTransformation);
            }
        }

        return transformations;
    }

    public static AbstractCVGroup<?, ?> getV2CGroupForSource(MrmRepository mrmRepository, ViewNode<?, ?> source) {
        BENode viewRoot = (BENode) COUtil.getRootXmlObject(source);
        String viewNodePath = COUtil.buildPath(source);

        TransformationConfig transformationConfig = mrmRepository.getTransformationConfig();
        if (transformationConfig != null) {
            final String viewName = viewRoot.getName();
            View2CO view2co = transformationConfig.findView2Co(viewName);
            if (view2co != null) {
                // The node's full path matches either the group's source path or an input field.
                return view2co.findGroupBySourcePathOrInputField(mrmRepository, viewNodePath);
            }
            // <view2co> not found
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("<view2co view='" + viewName + "'/> is not found");
            }
        } else {
            // No 'TRANSFORMATIONS' CO/CS config is found
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("'TRANSFORMATIONS' CO/CS config is not found.");
            }
        }
        // No transformation found
        return null;
    }

    public static boolean isGroupRoot(ViewNode<?, ?> viewNode) {
        // ViewRoot and ViewChildMany start a group; a ViewChildOne belongs to its parent's group,
        // which is what getGroupRoot climbs past.
        return (viewNode instanceof ViewRoot) || (viewNode instanceof ViewChildMany);
    }

    /**
     * Find the root node of the group
     */
    private static ViewNode<?, ?> getGroupRoot(ViewNode<?, ?> viewNode) {
        // Climbs while the node is a ViewChildOne and returns the first other ancestor, or
        // viewNode itself when it is not a ViewChildOne.
        ViewNode<?, ?> groupRoot = viewNode;
        // find the group root
        while (groupRoot instanceof ViewChildOne) {
            groupRoot = (ViewNode<?, ?>) ((ViewChildOne) groupRoot).getParent();
        }
        return groupRoot;
    }

    private static List<BEField> createBEFieldsUsingInputs(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group,
            List<? extends InOut> inouts) {
        // Nodes that do not resolve are dropped, so the list can be shorter than inouts.
        List<BEField> beFields = new ArrayList<BEField>();
        for (InOut inout : inouts) {
            BEField beField = createBEFieldUsingInput(mrmRepository, group, inout);
            if (beField != null) {
                beFields.add(beField);
            }
        }
        return beFields;
    }

    private static BEField createBEFieldUsingInput(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group, InOut inout) {
        final String field = inout.getField();
        final String coPath = removeIndex(field);
        // Resolves from the group's source path. Unlike createBEFieldUsingOutput, a node that is
        // neither a COReferenceOne nor a BEField is cast directly, so only a missing node yields
        // null.
        final String fullPath = removeIndex(group.getSourcePath(mrmRepository)) + "." + coPath;
        Object beField = COUtil.getNode(mrmRepository.getCOConfig(), fullPath, true);
        if (beField instanceof COReferenceOne) {
            // transform COReferenceOne to COLookupField
            return new COLookupField((COReferenceOne) beField);
        }
        return (BEField) beField;
    }

    private static List<BEField> createBEFieldsUsingOutputs(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group,
            List<? extends InOut> inouts) {
        // Nodes that do not resolve or are not BEFields are dropped.
        List<BEField> beFields = new ArrayList<BEField>();
        for (InOut inout : inouts) {
            BEField beField = createBEFieldUsingOutput(mrmRepository, group, inout);
            if (beField != null) {
                beFields.add(beField);
            }
        }
        return beFields;
    }

    private static BEField createBEFieldUsingOutput(MrmRepository mrmRepository, AbstractCVGroup<?, ?> group, InOut inout) {
        final String field = inout.getField();
        final String coPath = removeIndex(field);
        // Resolves from the group's target path. A COReferenceOne becomes a COLookupField, and any
        // non-BEField node or a missing node gives null.
        final String fullPath = removeIndex(group.getTargetPath(mrmRepository)) + "." + coPath;
        Object beField = COUtil.getNode(mrmRepository.getCOConfig(), fullPath, true);
        if (beField instanceof COReferenceOne) {
            // transform COReferenceOne to COLookupField
            return new COLookupField((COReferenceOne) beField);
        } else if (beField instanceof BEField) {
            return (BEField) beField;
        }
        return null;
    }
}
