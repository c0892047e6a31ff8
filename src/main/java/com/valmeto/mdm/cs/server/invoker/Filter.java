package com.valmeto.mdm.cs.server.invoker;

import java.util.Collection;

/**
 * The static filter of a CO field: the values its column may or may not take.
 */
public interface Filter {

    /**
     * How the column's value is matched with the filter's values.
     */
    enum Operator {
        IN, NOT_IN
    }

    Operator getOperator();

    Collection<String> getValues();
}
