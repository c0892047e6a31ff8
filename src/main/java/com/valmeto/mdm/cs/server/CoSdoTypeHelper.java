package com.valmeto.mdm.cs.server;

import com.quanotro.mrm.repository.beans.schema.COConfig;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.valmeto.mdm.cs.server.invoker.Element;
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
     * @return the names from the CO element of the root node (or of the topmost object that is not a
     *         pager), down to the data object through the properties that contain each object;
     *         pagers and the entity holding the root node are left out
     */
    public static List<String> getFullTypePathWithoutWrappers(DataObject dataObject) {
        return getFullTypePath(dataObject, null);
    }

    /**
     * @return the names of the path joined by dots
     */
    public static String getPathAsString(List<String> path) {
        return String.join(".", path);
    }

    /**
     * @return the CO path of the data object, as getFullTypePathWithoutWrappers gives it
     */
    public static List<String> getFullTypePath(DataObject dataObject) {
        return getFullTypePathWithoutWrappers(dataObject);
    }

    /**
     * @return true when the type is that of a cross-reference record, identified by its rowidXref
     */
    public static boolean isXrefType(Type type) {
        return type.getProperty("rowidXref") != null;
    }

    /**
     * @return true when the type is the co-base Link or extends it
     */
    public static boolean isLinkType(Type type) {
        return isCoBaseType(type, "Link");
    }

    /**
     * @return the system fields of a base object record by their names, each with its column:
     *         rowidObject with ROWID_OBJECT, then each other field with its column, for example
     *         lastUpdateDate with LAST_UPDATE_DATE
     */
    public static Map<String, String> getBoSystemFields() {
        return columnsOf(getBoSystemFieldNames(true));
    }

    /**
     * @return the system fields of a cross-reference record by their names, each with its column
     */
    public static Map<String, String> getXrefSystemFields() {
        Map<String, String> fields = new LinkedHashMap<>(columnsOf(Arrays.asList("rowidXref", "rowidSystem", "srcLud",
                "origRowidObject")));
        fields.put("sourceKey", "PKEY_SRC_OBJECT");
        return Collections.unmodifiableMap(fields);
    }

    /**
     * @return the system fields of a history record by their names, each with its column
     */
    public static Map<String, String> getHistorySystemFields() {
        return columnsOf(Collections.singletonList("histCreateDate"));
    }

    /**
     * @return the system fields of a match record by their names, each with its column
     */
    public static Map<String, String> getMatchSystemFields() {
        return columnsOf(Arrays.asList("rowidObjectMatched", "rowidMatchRule", "matchScore", "automergeInd"));
    }

    /**
     * @return the names, each with its column: the name in upper case with an underscore before
     *         each capital, for example createDate with CREATE_DATE
     */
    private static Map<String, String> columnsOf(List<String> names) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String name : names) {
            columns.put(name, name.replaceAll("([A-Z])", "_$1").toUpperCase(Locale.ROOT));
        }
        return Collections.unmodifiableMap(columns);
    }

    /**
     * @return the CO element at the path of names, or null when there is none
     */
    public static Element getElementByFullPath(Repository repository, List<String> path) {
        return repository.getCoElement(getPathAsString(path));
    }

    /**
     * @return the CO path of the data object, from its CO root (the root node's element, or the
     *         topmost object that is not a pager); a data object the change summary logged as
     *         deleted is placed where it was before the delete
     */
    public static List<String> getFullTypePath(DataObject dataObject, ChangeSummary changeSummary) {
        LinkedList<String> path = new LinkedList<>();
        DataObject current = dataObject;
        while (current != null) {
            boolean deleted = changeSummary != null && changeSummary.isDeleted(current);
            DataObject container = deleted ? changeSummary.getOldContainer(current) : current.getContainer();
            Property containment = deleted ? changeSummary.getOldContainmentProperty(current)
                    : current.getContainmentProperty();
            if (!isPagerType(current.getType())) {
                if (container == null || isPagerType(container.getType())
                        || current.getType().getName().endsWith(ROOT_TYPE_SUFFIX)) {
                    path.addFirst(getCoElementFullName(current.getType()));
                    break;
                }
                path.addFirst(containment.getName());
            }
            current = container;
        }
        return path;
    }

    /**
     * @return true when the type is the key of a record, the cs-base Key
     */
    public static boolean isKeyType(Type type) {
        return "Key".equals(type.getName()) && "urn:cs-base.informatica.mdm".equals(type.getURI());
    }
}
