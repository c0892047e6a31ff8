/*
 * Checks how the builder turns rows of a column name followed by its values into one SQL condition
 * after a prefix: paired by position when every row has as many values, otherwise one IN list per
 * column.
 */
package com.quanotro.mrm.match.cmxma;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ExactMatchByChildConditionBuilderTest {

    private final ExactMatchByChildConditionBuilder builder = new ExactMatchByChildConditionBuilder();

    /**
     * Runs the builder with the AND prefix on a fresh buffer and returns only what it appended.
     */
    private String build(String... rows) {
        StringBuilder sb = new StringBuilder();
        builder.processMatchClauseInList(" AND ", Arrays.asList(rows), sb);
        return sb.toString();
    }

    @Test
    void pairsParentAndChildValuesWhenRowsHaveEqualLength() {
        assertEquals(" AND ((p.c = 1 AND d.k = 10) OR (p.c = 2 AND d.k = 20))",
                build("p.c,1,2", "d.k,10,20"));
    }

    @Test
    void fallsBackToInListsWhenRowsDiffer() {
        // Two values against one, so the rows are uneven and each column gets an IN list of its
        // own values.
        assertEquals(" AND (p.c IN (1,2) AND d.k IN (10))", build("p.c,1,2", "d.k,10"));
        // rows of one column each, the column repeated, are as uneven
        assertEquals(" AND (p.c IN (1,2) AND d.k IN (10))", build("p.c,1", "p.c,2", "d.k,10"));
    }

    @Test
    void emptyListGivesOnlyThePrefix() {
        StringBuilder sb = new StringBuilder();
        builder.processMatchClauseInList(" WHERE ", Collections.emptyList(), sb);
        assertEquals(" WHERE ", sb.toString());
    }
}
