package com.quanotro.sif.message;

import java.util.List;

/**
 * The types of the objects of the metadata repository.
 */
public enum QuanotroObjectType {
    BASE_OBJECT,
    COLUMN,
    RELATIONSHIP,
    PACKAGE,
    COMPONENT_INSTANCE,
    CO_CONFIGURATION,
    CO_ROOT,
    CO_LOOKUP,
    CO_RELATIONSHIP,
    CO_HIERARCHY,
    CO_HIERARCHY_RELATIONSHIP,
    CO_NODE,
    CO_FIELD,
    CO_REFERENCE_ONE,
    CO_DEFAULT_VALUE,
    VIEW_CONFIGURATION,
    VIEW_NODE,
    VIEW_FIELD,
    TRANSFORMATION_CONFIGURATION,
    TRANSFORMATION,
    TASK_CONFIGURATION,
    TASK_TYPE,
    TASK_ROLE,
    TASK_ACTION,
    SEARCHABLE_CO,
    SEARCHABLE_FIELD,
    XREF,
    SYSTEM,
    SECURE_RESOURCE,
    ROLE,
    QUERY_GROUP,
    QUERY,
    TASK_HIERARCHY,
    HISTORY,
    XREF_HISTORY,
    MATCH_PATH_COMPONENT,
    MATCH_RULE_SET,
    TASK_TEMPLATE,
    TASK_TRIGGER,
    EXTENSIONS_CONFIGURATION;

    /**
     * @return the uid of the object of this type and name: the type, a dot, then the name
     */
    public String makeUid(String name) {
        return name() + "." + name;
    }

    /**
     * @return the name of the object, the uid without its type prefix when it has that of the type
     */
    public static String getQuanotroObjectName(String uid, QuanotroObjectType type) {
        if (uid != null && uid.startsWith(type.name() + ".")) {
            return uid.substring(type.name().length() + 1);
        }
        return uid;
    }

    /**
     * @return the type's name as uids and C_REPOS_SAM_RESOURCE.RESOURCE_TYPE hold it
     */
    public String getTypeName() {
        return name();
    }

    /**
     * @return the segments of the name part of an object's uid, the part after the type and its
     *         dot, split at each '|'; for example "COLUMN.C_PARTY|NAME" gives {"C_PARTY", "NAME"}
     *         and "BASE_OBJECT.C_PARTY" gives {"C_PARTY"}; none for a null uid
     */
    public static String[] getQuanotroObjectNameSegments(String uid) {
        if (uid == null) {
            return new String[0];
        }
        int dot = uid.indexOf('.');
        return uid.substring(dot + 1).split("\\|", -1);
    }

    /**
     * @return the segment at the index of the name part of an object's uid, or null when it has
     *         fewer segments
     */
    public static String getQuanotroObjectNameSegment(String uid, int index) {
        String[] segments = getQuanotroObjectNameSegments(uid);
        return index < segments.length ? segments[index] : null;
    }

    /**
     * @return the name part of an object's uid, the part after the type and its dot; for example
     *         "SEARCHABLE_FIELD.Person|name" gives "Person|name"; null for a null uid
     */
    public static String getQuanotroObjectName(String uid) {
        return uid == null ? null : uid.substring(uid.indexOf('.') + 1);
    }

    /**
     * @return the uid of the object of this type named by its parent's name and its own, such as
     *         a table's column: the type, a dot, then the two names joined by '|'; for example
     *         COLUMN.makeUid("C_PARTY", "NAME") gives "COLUMN.C_PARTY|NAME"
     */
    public String makeUid(String parentName, String name) {
        return makeUid(parentName + "|" + name);
    }

    /**
     * Reads a relationship name: the child table, its columns, the parent table and its columns,
     * joined by '|', the columns of each side by ','; for example
     * "C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT".
     *
     * @return the child table name, its column names (String[]), the parent table name and its
     *         column names (String[])
     * @throws IllegalArgumentException when the name has not these four parts
     */
    public static Object[] parseRelationshipName(String name) {
        String[] parts = name == null ? new String[0] : name.split("\\|", -1);
        if (parts.length != 4 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty() || parts[3].isEmpty()) {
            throw new IllegalArgumentException("Not a relationship name: " + name);
        }
        return new Object[] {parts[0], parts[1].split(","), parts[2], parts[3].split(",")};
    }

    /**
     * @return the relationship name of a foreign key, as parseRelationshipName reads it
     */
    public static String makeRelationshipName(String childTable, List<String> childColumns, String parentTable,
            List<String> parentColumns) {
        return childTable + '|' + String.join(",", childColumns) + '|' + parentTable + '|'
                + String.join(",", parentColumns);
    }

    /**
     * @return the name of an object named by its parent's name and its own, joined by '|', such as
     *         "C_PARTY|NAME" for a column
     */
    public static String makeQuanotroObjectName(String parentName, String objectName) {
        return parentName + "|" + objectName;
    }
}
