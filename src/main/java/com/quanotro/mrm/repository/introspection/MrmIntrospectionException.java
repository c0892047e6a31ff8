package com.quanotro.mrm.repository.introspection;

/**
 * A change's properties could not be put on a repository object: the object type has no proxy,
 * the proxy has no such property, or a value does not fit it.
 */
public class MrmIntrospectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public MrmIntrospectionException(String message) {
        super(message);
    }

    public MrmIntrospectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
