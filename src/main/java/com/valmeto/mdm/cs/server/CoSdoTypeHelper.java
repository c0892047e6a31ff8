package com.valmeto.mdm.cs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
}
