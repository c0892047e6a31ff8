package com.valmeto.mdm.cs.server.invoker;

/**
 * The hub object (base object) a CO element reads and writes.
 */
public interface HubObject {

    /**
     * @return the table name of the base object
     */
    String getName();

    /**
     * @return true when the records of the base object have hub states
     */
    boolean isStateEnabled();

    /**
     * @return the uid of the base object
     */
    QuanotroUID getUid();

    /**
     * @return true when the records of the base object have versions over a timeline
     */
    boolean isVersionEnabled();

    /**
     * @return true when the base object keeps the history of its records
     */
    boolean isHistoryEnabled();
}
