package com.quanotro.mrm.repository.internal.validation.repository;

import java.util.regex.Pattern;

/**
 * Rules shared by the checks of composite objects.
 */
public abstract class CheckCompositeBase {

    /**
     * A name of a CO item: a letter, then letters, digits or underscores. The names become names of
     * SDO types and properties.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
}
