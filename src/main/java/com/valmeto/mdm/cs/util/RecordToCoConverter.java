package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.cs.steps.ProjectionCOChecker;

/**
 * A record converter that also knows the type of the records it converts, which decides the
 * system fields that are always kept.
 */
public interface RecordToCoConverter extends RecordTypedToCoConverter {

    RecordToCoConverter setRecordType(ProjectionCOChecker.RecordType recordType);
}
