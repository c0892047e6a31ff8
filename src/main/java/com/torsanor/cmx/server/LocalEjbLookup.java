package com.torsanor.cmx.server;

/**
 * Finds the server's beans by name.
 */
public interface LocalEjbLookup {

    /**
     * @return the bean of the name, as the interface
     */
    <T> T lookup(String name, Class<T> interFace);
}
