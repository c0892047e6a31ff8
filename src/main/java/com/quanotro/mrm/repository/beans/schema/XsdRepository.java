package com.quanotro.mrm.repository.beans.schema;

import java.io.Serializable;

/**
 * The XML schemas that come with an exported repository. A repository read from a database has
 * none.
 */
public class XsdRepository implements Serializable {

    private static final long serialVersionUID = 1L;
}
