package com.valmeto.mdm.cs.steps;

/**
 * The storage of a record that a list or match read put into a page.
 */
public interface RecordStorage extends IRecordStorage {
}
