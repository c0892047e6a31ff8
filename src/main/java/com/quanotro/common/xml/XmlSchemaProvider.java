package com.quanotro.common.xml;

/**
 * Gives the XML schemas from which a helper context is defined, and their version, which tells
 * whether a context built earlier is still current.
 *
 * @param <E> the exception reading the schemas may throw
 */
public interface XmlSchemaProvider<E extends Exception> {

    String getSchemasVersion() throws E;

    XmlSchemaList getSchemas() throws E;
}
