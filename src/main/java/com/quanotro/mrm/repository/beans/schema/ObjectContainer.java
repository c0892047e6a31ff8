package com.quanotro.mrm.repository.beans.schema;

/**
 * An object of the repository that holds other objects: a node of a config, whose parent is
 * another container.
 */
public interface ObjectContainer {
}
