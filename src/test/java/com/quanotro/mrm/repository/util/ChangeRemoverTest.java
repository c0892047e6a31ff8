/*
 * Tests that ChangeRemover strips every element with one of the given tag names, at any depth,
 * from a parsed change list. Other elements stay, including a container left empty by the removal.
 */
package com.quanotro.mrm.repository.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class ChangeRemoverTest {

    @Test
    void removesNamedChangesAnywhereAndKeepsTheRest() throws Exception {
        // Holds two addColumn elements, one under changes and one inside group, plus an addView
        // that is also inside group.
        String xml = "<changeList><changes>"
                + "<addTable id='t1'/><addColumn id='c1'/><addTable id='t2'/>"
                + "<group><addColumn id='c2'/><addView id='v1'/></group>"
                + "</changes></changeList>";
        // Parsed with the default JDK DOM builder, so ChangeRemover works on a standard Document.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // Tag names are given as varargs; elements named by either one are removed.
        Document result = ChangeRemover.remove(doc, "addColumn", "addView");

        assertEquals(0, result.getElementsByTagName("addColumn").getLength());
        assertEquals(0, result.getElementsByTagName("addView").getLength());
        assertEquals(2, result.getElementsByTagName("addTable").getLength());
        // The group survives although both its children were removed, so empty containers are
        // kept.
        assertEquals(1, result.getElementsByTagName("group").getLength());
    }
}
