package com.quanotro.mrm.repository.util;

import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.StartWorkflow;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.TaskTemplate;
import com.quanotro.mrm.repository.beans.schema.TaskTrigger;
import com.quanotro.mrm.repository.beans.schema.TaskType;
import com.quanotro.mrm.repository.beans.schema.XmlConfig;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * Paths of the nodes and fields of an XML config: the names from the root object down, joined by
 * dots, for example "Person.Address.city".
 */
public final class COUtil {

    private COUtil() {
    }

    /**
     * @return the names from the root object down to the given one, joined by dots; the root is the
     *         object whose parent is not an XmlObject (a config, or none)
     */
    public static String buildPath(XmlObject<?, ?> object) {
        LinkedList<String> names = new LinkedList<>();
        Object current = object;
        while (current instanceof XmlObject) {
            XmlObject<?, ?> xmlObject = (XmlObject<?, ?>) current;
            names.addFirst(xmlObject.getName());
            current = xmlObject.getParent();
        }
        return StringUtils.join(names, '.');
    }

    /**
     * Finds the object of a dotted path, each segment matching a name among the children of the
     * object before it, the first among the config's children. Nodes are matched at every segment;
     * fields and references only at the last one, and only when lookIntoFields is set.
     *
     * @return the object of the path, or null when a segment matches nothing or the path is blank
     */
    public static XmlObject<?, ?> getNode(XmlConfig<?> config, String path, boolean lookIntoFields) {
        String[] names = StringUtils.split(path, '.');
        if (config == null || names == null || names.length == 0) {
            return null;
        }
        Collection<Object> candidates = config.getChildObjects();
        XmlObject<?, ?> node = null;
        for (int i = 0; i < names.length; i++) {
            boolean last = i == names.length - 1;
            node = findChild(candidates, names[i], lookIntoFields && last);
            if (node == null) {
                return null;
            }
            candidates = node.getChildObjects();
        }
        return node;
    }

    private static XmlObject<?, ?> findChild(Collection<Object> candidates, String name, boolean fields) {
        for (Object candidate : candidates) {
            if (candidate instanceof XmlObject && (fields || !isField(candidate))
                    && name.equals(((XmlObject<?, ?>) candidate).getName())) {
                return (XmlObject<?, ?>) candidate;
            }
        }
        return null;
    }

    private static boolean isField(Object object) {
        return object instanceof BEField || object instanceof COReferenceOne;
    }

    /**
     * @return the object of the dotted path, whose last segment may name a field or reference
     * @see #getNode(XmlConfig, String, boolean)
     */
    public static XmlObject<?, ?> getNode(XmlConfig<?> config, String path) {
        return getNode(config, path, true);
    }

    /**
     * @return the topmost XmlObject above the given one, or the object itself when it has none
     */
    public static XmlObject<?, ?> getRootXmlObject(XmlObject<?, ?> object) {
        XmlObject<?, ?> root = object;
        while (root.getParent() instanceof XmlObject) {
            root = (XmlObject<?, ?>) root.getParent();
        }
        return root;
    }

    /**
     * @return the two paths joined by a dot; either one alone when the other is empty
     */
    public static String getChildPath(String parentPath, String childPath) {
        if (StringUtils.isEmpty(parentPath)) {
            return childPath;
        }
        if (StringUtils.isEmpty(childPath)) {
            return parentPath;
        }
        return parentPath + '.' + childPath;
    }

    /**
     * @return the path without its last segment, or an empty path when it has one segment only
     */
    public static String getParentPath(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(0, dot);
    }

    /**
     * @return the segments of a dotted path, indexes kept; none for a null or empty path
     */
    public static String[] splitCoPath(String path) {
        return path == null ? new String[0] : StringUtils.split(path, '.');
    }

    /**
     * Finds the object of a dotted path below the given object: each segment names a child of the
     * object before it; the last may name a field or reference.
     *
     * @return the object of the path, or null when a segment matches nothing or the path is blank
     */
    public static XmlObject<?, ?> getNode(XmlObject<?, ?> object, String path) {
        String[] names = StringUtils.split(path, '.');
        if (object == null || names == null || names.length == 0) {
            return null;
        }
        XmlObject<?, ?> node = object;
        for (int i = 0; i < names.length; i++) {
            node = findChild(node.getChildObjects(), names[i], i == names.length - 1);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * @return a new, modifiable set of the names of the business entity items of the CO config:
     *         its roots, lookups, relationships, hierarchies and their relationships
     */
    public static Set<String> allBeNames(MrmRepository repository) {
        Set<String> names = new HashSet<>();
        COConfig coConfig = repository.getCOConfig();
        if (coConfig != null) {
            coConfig.getCoRoots().forEach(o -> names.add(o.getName()));
            coConfig.getCoLookups().forEach(o -> names.add(o.getName()));
            coConfig.getAllCoRelationships().forEach(o -> names.add(o.getName()));
            coConfig.getCoHierarchies().forEach(o -> names.add(o.getName()));
        }
        return names;
    }

    /**
     * @return the segments joined by dots, the inverse of {@link #splitCoPath(String)}
     */
    public static String buildCoPath(String... segments) {
        return StringUtils.join(segments, '.');
    }

    /**
     * @return the element names of the REST path items joined by dots, ids left out, for example
     *         "Person.Address" for Person/12/Address
     */
    public static String buildCoPath(List<CoPathItem> pathItems) {
        return pathItems.stream().map(CoPathItem::getCoElementName).collect(Collectors.joining("."));
    }

    /**
     * @return the child table, its first column, the parent table and its first column of the
     *         relationship that the constraint names (see
     *         {@link QuanotroObjectType#parseRelationshipName(String)})
     */
    public static String[] parseConstrain(String constraint) {
        Object[] parts = QuanotroObjectType.parseRelationshipName(constraint);
        return new String[] {(String) parts[0], ((String[]) parts[1])[0], (String) parts[2], ((String[]) parts[3])[0]};
    }

    /**
     * @return the SDO XPath of a dotted CO path below a data object: its segments, with their
     *         indexes, joined by slashes, for example "Address[2]/city" for Address[2].city
     */
    public static String coPath2SdoXPath(String coPath) {
        return coPath.replace('.', '/');
    }

    /**
     * Finds the object of a dotted path below the given object: each segment names a child of the
     * object before it; the last may name a field or reference only when lookIntoFields is set.
     *
     * @return the object of the path, or null when a segment matches nothing or the path is blank
     */
    public static XmlObject<?, ?> getNode(XmlObject<?, ?> object, String path, boolean lookIntoFields) {
        String[] names = StringUtils.split(path, '.');
        if (object == null || names == null || names.length == 0) {
            return null;
        }
        XmlObject<?, ?> node = object;
        for (int i = 0; i < names.length; i++) {
            node = findChild(node.getChildObjects(), names[i], lookIntoFields && i == names.length - 1);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * @return the workflow that the task trigger of the event starts for the user's roles and the
     *         business entity of the object (its root), or empty when no trigger applies
     */
    public static Optional<StartWorkflow> getOptionalStartWorkflow(StepContext stepContext, XmlObject<?, ?> object,
            String event) {
        TaskConfig taskConfig = stepContext.getMrmRepository().getTaskConfig();
        String businessEntity = getRootXmlObject(object).getName();
        return taskConfig.getAvailableTrigger(event, stepContext.getRoleNames(), businessEntity)
                .map(TaskTrigger::getStartWorkflow);
    }

    /**
     * @return the first task type the workflow names, or empty when it names none or the task
     *         configuration has none of that name
     */
    public static Optional<TaskType> getOptionalTaskType(MrmRepository repository, StartWorkflow startWorkflow)
            throws StepException {
        return Optional.ofNullable(repository.getTaskConfig().findTaskType(startWorkflow.getFirstTaskType()));
    }

    /**
     * @return the task template the workflow names, or empty when it names none or the task
     *         configuration has none of that name
     */
    public static Optional<TaskTemplate> getOptionalTaskTemplate(MrmRepository repository,
            StartWorkflow startWorkflow) throws StepException {
        return Optional.ofNullable(repository.getTaskConfig().findTaskTemplate(startWorkflow.getTaskTemplate()));
    }
}
