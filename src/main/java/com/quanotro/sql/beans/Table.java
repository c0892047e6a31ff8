package com.quanotro.sql.beans;

import java.io.Serializable;

/**
 * A table that a persisted query reads.
 */
public class Table implements Serializable {

    private static final long serialVersionUID = 1L;
}
