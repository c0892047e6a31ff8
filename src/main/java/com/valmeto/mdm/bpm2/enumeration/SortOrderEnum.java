package com.valmeto.mdm.bpm2.enumeration;

/**
 * The direction of a task sort.
 */
public enum SortOrderEnum {
    ASC,
    DESC
}
