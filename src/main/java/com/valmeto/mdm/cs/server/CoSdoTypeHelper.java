package com.valmeto.mdm.cs.server;

import com.quanotro.mrm.repository.beans.schema.COConfig;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.valmeto.mdm.cs.server.invoker.LookupImpl;
import com.valmeto.mdm.cs.server.invoker.Repository;

/**
 * The fields that the SDO types of CO and view nodes carry for the system columns of their base
 * objects.
 */
public final class CoSdoTypeHelper {

    /**
     * The field of the ROWID_OBJECT column, the record's key.
     */
    public static final String ROWID_OBJECT = "rowidObject";

    /**
     * The fields of the other system columns of a base object, each column's name in camel case.
     */
    private static final List<String> BO_SYSTEM_FIELDS = Collections.unmodifiableList(Arrays.asList(
            "creator", "createDate", "updatedBy", "lastUpdateDate", "consolidationInd", "deletedInd",
            "deletedBy", "deletedDate", "lastRowidSystem", "dirtyInd", "interactionId", "hubStateInd"));

    private CoSdoTypeHelper() {
    }

    /**
     * @param withRowidObject whether the key field, rowidObject, comes first in the list
     * @return a new list of the names of the base object system fields
     */
    public static List<String> getBoSystemFieldNames(boolean withRowidObject) {
        List<String> names = new ArrayList<>();
        if (withRowidObject) {
            names.add(ROWID_OBJECT);
        }
        names.addAll(BO_SYSTEM_FIELDS);
        return names;
    }

    /**
     * The suffix of the SDO type name of a business entity's root node, for example Person.Root.
     */
    public static final String ROOT_TYPE_SUFFIX = ".Root";

    /**
     * The namespace and name of the type that every base object SDO type extends.
     */
    public static final String CO_BASE_URI = "urn:co-base.informatica.mdm";
    public static final String BASE_OBJECT_TYPE = "BaseObject";

    /**
     * @return the dotted path of the CO element an SDO type stands for: the type name without the
     *         root suffix, for example Person for Person.Root and Person.Address for itself
     */
    public static String getCoElementFullName(Type type) {
        String name = type.getName();
        return name.endsWith(ROOT_TYPE_SUFFIX) ? name.substring(0, name.length() - ROOT_TYPE_SUFFIX.length()) : name;
    }

    /**
     * @return whether the SDO type is that of a lookup element of the repository
     */
    public static boolean isLookUp(Repository repository, Type type) {
        return repository.getCoElement(getCoElementFullName(type)) instanceof LookupImpl;
    }

    /**
     * @return whether the SDO type is BaseObject or extends it, directly or further up
     */
    public static boolean isBaseObjectType(Type type) {
        return isCoBaseType(type, BASE_OBJECT_TYPE);
    }

    private static final String PAGER_TYPE = "Pager";

    /**
     * @return true when the type is the co-base Pager or extends it
     */
    public static boolean isPagerType(Type type) {
        return isCoBaseType(type, PAGER_TYPE);
    }

    /**
     * @return whether the type is the co-base type of the name or extends it, directly or further up
     */
    private static boolean isCoBaseType(Type type, String name) {
        if (CO_BASE_URI.equals(type.getURI()) && name.equals(type.getName())) {
            return true;
        }
        for (Object baseType : type.getBaseTypes()) {
            if (isCoBaseType((Type) baseType, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the property of a pager type that holds its items: its first many-valued property
     */
    public static Property getItemsProperty(Type type) {
        for (Object property : type.getProperties()) {
            if (((Property) property).isMany()) {
                return (Property) property;
            }
        }
        return null;
    }

    /**
     * @return true when the data object is of the type of a lookup of the CO config
     */
    public static boolean isLookUp(COConfig coConfig, DataObject dataObject) {
        return !coConfig.findCoLookupsByName(getCoElementFullName(dataObject.getType())).isEmpty();
    }

    /**
     * @return the names from the CO element of the topmost object that is not a pager, down to the
     *         data object through the properties that contain each object; pagers are left out
     */
    public static List<String> getFullTypePathWithoutWrappers(DataObject dataObject) {
        LinkedList<String> path = new LinkedList<>();
        DataObject current = dataObject;
        while (current != null) {
            DataObject container = current.getContainer();
            if (!isPagerType(current.getType())) {
                if (container == null || isPagerType(container.getType())) {
                    path.addFirst(getCoElementFullName(current.getType()));
                    break;
                }
                path.addFirst(current.getContainmentProperty().getName());
            }
            current = container;
        }
        return path;
    }

    /**
     * @return the names of the path joined by dots
     */
    public static String getPathAsString(List<String> path) {
        return String.join(".", path);
    }
}
