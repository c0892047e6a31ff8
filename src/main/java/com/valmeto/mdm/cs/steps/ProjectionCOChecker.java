package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * The rules of a projection: which fields of a record stay in a composite object for the field
 * list of its filter node and the system-field flag of the request.
 */
public final class ProjectionCOChecker {

    /**
     * The kinds of record a composite-object node is built from.
     */
    public enum RecordType {
        BO
    }

    /**
     * The fields that stay whatever the field list and the system-field flag say, by record type.
     */
    public static final Map<RecordType, Set<String>> REQUIRED_SYSTEM_FIELDS;

    static {
        Map<RecordType, Set<String>> required = new EnumMap<>(RecordType.class);
        required.put(RecordType.BO, Collections.singleton(CoSdoTypeHelper.ROWID_OBJECT));
        REQUIRED_SYSTEM_FIELDS = Collections.unmodifiableMap(required);
    }

    private ProjectionCOChecker() {
    }

    /**
     * A required field always stays. A system field stays only when system fields are read and
     * the field list, if any, names it; any other field stays when the field list is empty or
     * names it.
     */
    public static boolean isFieldKept(RecordType recordType, String fieldName, boolean system,
            Set<String> projectedFields, boolean readSystemFields) {
        if (REQUIRED_SYSTEM_FIELDS.get(recordType).contains(fieldName)) {
            return true;
        }
        if (system && !readSystemFields) {
            return false;
        }
        return projectedFields.isEmpty() || projectedFields.contains(fieldName);
    }
}
