package com.quanotro.mrm.repository.util;

import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.XmlConfig;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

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
}
