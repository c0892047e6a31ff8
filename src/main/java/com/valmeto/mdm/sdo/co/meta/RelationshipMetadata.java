/*
 * Extends node metadata with the two ends of a relationship, its direction and bidirectional flag,
 * the field holding its type, and a hierarchy given as a string, all as getter and setter pairs.
 */
package com.valmeto.mdm.sdo.co.meta;

/**
 * The metadata of a relationship: its ends, direction and type field.
 */
public interface RelationshipMetadata extends NodeMetadata {

    boolean isBidirectional();

    void setBidirectional(boolean value);

    String getDirection();

    void setDirection(String value);

    CodeLookupMetadata getFrom();

    void setFrom(CodeLookupMetadata value);

    CodeLookupMetadata getTo();

    void setTo(CodeLookupMetadata value);

    String getRelTypeField();

    void setRelTypeField(String value);

    String getHierarchy();

    void setHierarchy(String value);
}
