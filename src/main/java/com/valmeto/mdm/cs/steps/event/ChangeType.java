package com.valmeto.mdm.cs.steps.event;

/**
 * The kinds of change a history event of a business entity is made of: a change of the base
 * object record, of one of its cross-reference records, of its best version (BVT), and the merges
 * and unmerges the record took part in as source or as target.
 */
public enum ChangeType {
    BO, XREF, BVT, MERGE_AS_SOURCE, MERGE_AS_TARGET, UNMERGE_AS_SOURCE, UNMERGE_AS_TARGET
}
