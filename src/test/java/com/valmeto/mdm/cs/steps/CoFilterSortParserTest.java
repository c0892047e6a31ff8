/*
 * Tests how CoFilterSortParser turns a sort string over the Person CO into database ORDER BY
 * terms. The sample repository is given a match path component ADDR, so Address.city can be sorted
 * through a join. The checks cover the qualified and unqualified ORDER BY text, the join ids, and
 * a map form that takes system field names. Without a match path, a child field gives no sort
 * term.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torsanor.util.database.sql.RangeFunctionColumn.SortOrder;
import com.valmeto.mdm.cs.server.invoker.CoRootImpl;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.SampleRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Sort strings over the sample ORS's Person CO, with a match path component that joins Address.
 */
class CoFilterSortParserTest {

    @Test
    void sortFieldsOfTheRootAndOfAChildThroughItsMatchPath() throws Exception {
        // The component named ADDR links the child Address, which supplies the ADDR alias in the
        // ORDER BY and the join id "MATCH_PATH_COMPONENT.ADDR".
        MrmRepository repository = SampleRepository.load(
                "INSERT INTO C_REPOS_MATCH_PATH_COMPONENT (ROWID_PATH_COMPONENT, ROWID_KEY_CONSTRAINT, "
                        + "PATH_COMPONENT_NAME, ROWID_TABLE, ROWID_PARENT_TABLE) VALUES "
                        + "('SVR1.5       1', 'SVR1.3       1', 'ADDR', 'SVR1.1       1', 'SVR1.1       1')");
        Simple person = new CoRootImpl((CORoot) COUtil.getNode(repository.getCOConfig(), "Person"), repository);
        CoFilterSortParser parser = new CoFilterSortParser();

        // "-" gives DESC, while "+" or no sign gives ASC. nickname yields no term in the result,
        // so it adds nothing to the ORDER BY.
        CoFilterSortParser.SortCriteria criteria = parser.getOrderByDb(repository,
                "-lastName, +firstName, Address.city, nickname", person);
        // With true, every column carries its table or path alias. With false, only the root's
        // columns remain, and ADDR.CITY drops out.
        assertEquals("C_PARTY.LAST_NAME DESC,C_PARTY.FIRST_NAME ASC,ADDR.CITY ASC", criteria.orderByAsString(true));
        assertEquals("LAST_NAME DESC,FIRST_NAME ASC", criteria.orderByAsString(false));
        assertEquals(Arrays.asList("MATCH_PATH_COMPONENT.ADDR"), criteria.joinUids());

        // without a repository a child path is left out; system fields are found by their names
        Map<String, SortOrder> expected = new HashMap<>();
        expected.put("LAST_NAME", SortOrder.ASC);
        expected.put("SCORE", SortOrder.DESC);
        // The map links "score" to the column SCORE, so "-score" becomes SCORE DESC. lastName has
        // no sign and becomes ASC, and Address.city is left out.
        assertEquals(expected, parser.getOrderByDb("lastName,Address.city,-score", person,
                Collections.singletonMap("score", "SCORE")));
    }

    @Test
    void aChildPathWithoutMatchPathIsNotSorted() throws Exception {
        MrmRepository repository = SampleRepository.load();
        Simple person = new CoRootImpl((CORoot) COUtil.getNode(repository.getCOConfig(), "Person"), repository);
        // With no match path for Person.Address, the field city gives an empty list of sort
        // orders.
        assertEquals(Collections.emptyList(), new CoFilterSortParser()
                .getSortOrderForOneField(repository, false, "Person", "Person.Address", "city"));
        assertEquals(true, new CoFilterSortParser().getOrderByDb(repository, "Address.city", person).isEmpty());
    }
}
