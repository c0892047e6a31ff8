/*
 * Round-trips two JAXB-bound layout types through XML. The start page layout lives in its
 * namespace and is read through its ObjectFactory, while the data view layout has no namespace and
 * is read by declared type. Each test unmarshals a literal document, checks that the values reach
 * the typed getters and marshals the object again. It then checks the namespace and element order
 * of the output or reads it back.
 */
package com.torsanor.cmx.server.datalayer.jaxb.e360;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.jaxb.e360.rootco.DataViewLayoutTypeElement;
import com.torsanor.cmx.server.datalayer.jaxb.e360.rootco.RowTypeElement;
import com.torsanor.cmx.server.datalayer.jaxb.e360.startpage.ComponentContainerTypeElement;
import com.torsanor.cmx.server.datalayer.jaxb.e360.startpage.LayoutTypeElement;
import com.torsanor.cmx.server.datalayer.jaxb.e360.startpage.ObjectFactory;

class E360LayoutXmlTest {

    /**
     * The literals declare this as their default namespace, so their elements carry the qualified
     * names of the start page binding.
     */
    private static final String NS = "http://www.valmeto.com/mdm/StartPage";

    @Test
    void startPageReadsAndWritesBack() throws Exception {
        String xml = "<componentContainer xmlns='" + NS + "'>"
                + "<layout id='L1' name='Home' order='2'>"
                + "<securityRole>Admin</securityRole>"
                + "<businessEntity entityState='ACTIVE' view='v1'>Person</businessEntity>"
                + "<capability>search</capability>"
                + "<container containerId='c1'><component type='task' be='Person'>inbox</component></container>"
                + "<template>twoColumn</template>"
                + "<label existsFormat='{0}'><column columnUid='C1'>first</column></label>"
                + "</layout></componentContainer>";
        // A context built from the ObjectFactory knows the package's element declarations, so the
        // root comes back as a JAXBElement; hence the unchecked cast.
        JAXBContext ctx = JAXBContext.newInstance(ObjectFactory.class);
        @SuppressWarnings("unchecked")
        JAXBElement<ComponentContainerTypeElement> root = (JAXBElement<ComponentContainerTypeElement>)
                ctx.createUnmarshaller().unmarshal(new StringReader(xml));
        LayoutTypeElement layout = root.getValue().getLayout().get(0);
        // The order attribute '2' is converted to an Integer.
        assertEquals(Integer.valueOf(2), layout.getOrder());
        assertEquals("Admin", layout.getSecurityRole().get(0).getValue());
        assertEquals("Person", layout.getBusinessEntity().getValue());
        assertEquals("search", layout.getCapability().get(0).getValue());
        assertEquals("inbox", layout.getContainer().get(0).getComponent().get(0).getValue());
        assertEquals("C1", layout.getLabel().getColumn().get(0).getColumnUid());
        // An element absent from the input reads as null.
        assertNull(layout.getIcon());

        StringWriter out = new StringWriter();
        // createComponentContainer wraps the value in its root element, giving the marshaller the
        // element name and namespace to write.
        ctx.createMarshaller().marshal(new ObjectFactory().createComponentContainer(root.getValue()), out);
        String written = out.toString();
        assertTrue(written.contains("xmlns=\"" + NS + "\""), written);
        // propOrder puts securityRole before businessEntity and template after container
        assertTrue(written.indexOf("<securityRole>") < written.indexOf("<businessEntity"), written);
        assertTrue(written.indexOf("</container>") < written.indexOf("<template>"), written);
    }

    @Test
    void dataViewLayoutReadsAndWritesBack() throws Exception {
        String xml = "<dataViewLayout co='Person' depth='2'>"
                + "<row co='Person.Address' label='Addresses'><section colspan='2'><field>city</field><field>zip</field></section></row>"
                + "</dataViewLayout>";
        JAXBContext ctx = JAXBContext.newInstance(DataViewLayoutTypeElement.class);
        // Unmarshalling by declared type binds the root to this type without matching the root
        // element's name against a declaration.
        DataViewLayoutTypeElement layout = ctx.createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), DataViewLayoutTypeElement.class).getValue();
        // The navigation attribute is absent from the input and reads as false.
        assertFalse(layout.isNavigation());
        RowTypeElement row = layout.getRow().get(0);
        assertEquals("Addresses", row.getLabel());
        // The colspan attribute is converted to an Integer.
        assertEquals(Integer.valueOf(2), row.getSection().get(0).getColspan());
        assertEquals("zip", row.getSection().get(0).getField().get(1).getValue());

        // Navigation is changed before writing, so reading it back shows the attribute is written.
        layout.setNavigation(true);
        StringWriter out = new StringWriter();
        Marshaller m = ctx.createMarshaller();
        // The root name is given as a QName without a namespace, the same as in the input.
        m.marshal(new JAXBElement<>(new QName("dataViewLayout"), DataViewLayoutTypeElement.class, layout), out);
        DataViewLayoutTypeElement again = ctx.createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(out.toString())), DataViewLayoutTypeElement.class).getValue();
        assertTrue(again.isNavigation());
        assertEquals("city", again.getRow().get(0).getSection().get(0).getField().get(0).getValue());
    }
}
