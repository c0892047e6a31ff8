package com.quanotro.mrm.repository.beans.validation;

import java.io.Serializable;

/**
 * The repair of a metadata validation error. No repair ships with the hub, so none is made.
 */
public class FixData implements Serializable {

    private static final long serialVersionUID = 1L;
}
