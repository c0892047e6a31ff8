/*
 * Loads the sample repository once and checks RestUrlUtil on paths under /cs/ors1. getRestUrlMatch
 * turns the segments into CoPathItem entries matched against the CO configuration. createUrl
 * builds an absolute URL back from them with query parameters, and getBasePath gives the path
 * after the ORS id.
 */
package com.valmeto.mdm.cs.server.rest;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.SampleRepository;
import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;

/**
 * REST URLs of the sample ORS's Person entity parsed into their CO path and built back.
 */
public class RestUrlUtilTest {

    private static MrmRepository repository;

    @BeforeAll
    static void load() throws Exception {
        repository = SampleRepository.load();
    }

    private static List<CoPathItem> match(String path) {
        return RestUrlUtil.getRestUrlMatch(Requests.get(path, Collections.emptyMap()), repository);
    }

    @Test
    void urlIsParsedToItsCoPathAndBuiltBack() {
        HttpServletRequest request = Requests.get("/cs/ors1/Person/12/Address/34.json", Collections.emptyMap());
        List<CoPathItem> items = RestUrlUtil.getRestUrlMatch(request, repository);
        // No helper context is given, because building the URL needs only the request and the
        // repository.
        StepContextImpl context = new StepContextImpl(null, null, "ors1", repository, null, false);
        context.setHttpRequest(request);
        // LinkedHashMap keeps the query in insertion order. The entry with a null value is
        // dropped, and the space in "a b" is form-encoded as a plus.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("depth", 2);
        parameters.put("skipped", null);
        parameters.put("q", "a b");

        // The .json extension is dropped from the last id while matching and put back by
        // createUrl.
        assertAll(() -> assertEquals("[Person/12, Address/34]", items.toString()),
                () -> assertEquals("http://hub:8080/cmx/cs/ors1/Person/12/Address/34.json?depth=2&q=a+b",
                        RestUrlUtil.createUrl(context, items, parameters)),
                () -> assertEquals("/Person/12/Address", RestUrlUtil.getBasePath(Requests.get("/cs/ors1/Person/12/Address.json",
                        Collections.emptyMap()))));
    }

    @Test
    void segmentsAreMatchedAgainstTheCoConfig() {
        // An id containing a colon keeps .json as part of the id. A trailing segment that names no
        // child ends the match after Person/12, and an unknown entity gives an empty list. A
        // segment right after the entity name is taken as a child, and a path outside /cs gives
        // null.
        assertAll(() -> assertEquals("[Person/SYS:1.json]", match("/cs/ors1/Person/SYS:1.json").toString()),
                () -> assertEquals("[Person/12]", match("/cs/ors1/Person/12/34").toString()),
                () -> assertEquals("[]", match("/cs/ors1/Nobody/12").toString()),
                () -> assertEquals("[Person, Address]", match("/cs/ors1/Person/Address").toString()),
                () -> assertNull(match("/other/ors1/Person/12")));
    }
}
