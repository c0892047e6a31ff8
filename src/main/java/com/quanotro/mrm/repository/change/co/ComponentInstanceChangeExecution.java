/*
 * Holds the XML handling that component-instance executions share: a check of an instance's type
 * and configuration, and a rewrite of its stored configuration bytes. Both go through one parser
 * that is namespace-aware and refuses any DOCTYPE declaration, so a configuration with a DTD fails
 * in either path. The check reports problems as change errors and returns false. The rewrite wraps
 * any failure in a DataAccessException that names the instance id. A new factory is made on each
 * parse, so calls share no parser state.
 */
package com.quanotro.mrm.repository.change.co;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.mrm.repository.beans.schema.MrmComponentInstance;
import com.quanotro.mrm.repository.change.BasicChange;
import com.quanotro.mrm.repository.change.ChangeExecution;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

/**
 * An execution of changes to the component instances of the repository, rows of
 * C_REPOS_COMPONENT_INSTANCE whose data is the instance's XML configuration.
 *
 * @param <T> the kind of change
 */
public abstract class ComponentInstanceChangeExecution<T extends BasicChange> extends ChangeExecution<T> {

    /**
     * The instance must name its component type and carry configuration data that is well-formed
     * XML.
     */
    protected boolean validateConfigTypeAndData(ExecutionContext context, String configType, String configData) {
        // The checks stop at the first failure, so at most one error is recorded per call; isBlank
        // treats null, empty and whitespace-only text as missing.
        if (StringUtils.isBlank(configType)) {
            createChangeError(context, "component.instance.type.not.specified", new String[0]);
            return false;
        }
        if (StringUtils.isBlank(configData)) {
            createChangeError(context, "component.instance.config.not.specified", new String[] { configType });
            return false;
        }
        try {
            // The text is encoded as UTF-8 and parsed only to prove it is well-formed, and the
            // document is then discarded. Any failure, a refused DOCTYPE included, becomes
            // config.invalid with the exception's message as the second parameter.
            parse(configData.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            createChangeError(context, "component.instance.config.invalid", new String[] { configType, e.getMessage() });
            return false;
        }
        return true;
    }

    /**
     * Writes the instance's configuration XML anew, as UTF-8 with an XML declaration, into its row.
     */
    protected void regenerateConfigData(MrmComponentInstance componentInstance) throws DataAccessException {
        try {
            // Here the stored bytes are parsed directly, whereas the check parsed a String after
            // encoding it.
            Document document = parse(componentInstance.getConfigData());
            // A transformer with no stylesheet copies the tree as it is; because
            // OMIT_XML_DECLARATION is not set, the output starts with an XML declaration.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            // Only the data object's bytes are replaced here; nothing is committed by this method.
            componentInstance.getDataObject().setData(out.toByteArray());
        } catch (Exception e) {
            // Parse, transform and stream failures all surface as this one exception type, with
            // the original exception passed along.
            throw new DataAccessException(e, "Invalid configuration data of component instance " + componentInstance.getId());
        }
    }

    private static Document parse(byte[] data) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // This Xerces feature makes any document containing a DOCTYPE fail to parse.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
    }
}
