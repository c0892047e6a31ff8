package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposCoCsConfigDataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * An XML config of the ORS, stored as one row of C_REPOS_CO_CS_CONFIG by its config type. Setting
 * the row reads its XML and loads the config's objects from it; what the XML holds beyond the
 * config's elements, such as what an older version of the config held, is passed over, so that an
 * old config can be read and upgraded. Generating the config writes the objects back into the row,
 * checked against the config's schema.
 *
 * @param <E> the JAXB type of the root element
 */
public abstract class XmlConfig<E> extends HubObject {

    private static final long serialVersionUID = 1L;

    private final String configType;

    private final transient JAXBContext jaxbContext;

    private ReposCoCsConfigDataObject dataObject;

    protected XmlConfig(String configType, JAXBContext jaxbContext) {
        this.configType = configType;
        this.jaxbContext = jaxbContext;
    }

    public String getConfigType() {
        return configType;
    }

    public String getName() {
        return configType;
    }

    public ReposCoCsConfigDataObject getDataObject() {
        return dataObject;
    }

    /**
     * Reads the row's XML and loads this config from it; a row without XML loads an empty config.
     *
     * @throws IllegalArgumentException when the row does not hold XML of the config
     */
    @SuppressWarnings("unchecked")
    public void setDataObject(ReposCoCsConfigDataObject dataObject) {
        this.dataObject = dataObject;
        byte[] data = dataObject.getData();
        if (data == null || data.length == 0) {
            loadConfig(null);
            return;
        }
        try {
            Object root = jaxbContext.createUnmarshaller().unmarshal(new ByteArrayInputStream(data));
            loadConfig((E) (root instanceof JAXBElement ? ((JAXBElement<?>) root).getValue() : root));
        } catch (JAXBException e) {
            throw new IllegalArgumentException("Invalid " + configType + " config: " + e.getMessage(), e);
        }
    }

    public abstract void loadConfig(E rootElement);

    /**
     * Writes this config's current objects into its row.
     *
     * @throws DataAccessException when the objects do not make a config that matches its schema
     */
    public abstract void generateConfig() throws DataAccessException;

    protected void generateConfig(JAXBElement<E> rootElement) throws DataAccessException {
        try {
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setSchema(getSchema());
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            marshaller.marshal(rootElement, out);
            if (dataObject == null) {
                dataObject = new ReposCoCsConfigDataObject();
                dataObject.setConfigType(configType);
            }
            dataObject.setData(out.toByteArray());
        } catch (JAXBException | SAXException e) {
            throw new DataAccessException(e, "Error writing the " + configType + " config");
        }
    }

    /**
     * @return the classpath path of the config's schema
     */
    protected abstract String getSchemaPath();

    /**
     * @return the classpath paths of the schemas the config's schema uses; none by default
     */
    protected List<String> getDependentSchemaPath() {
        return new ArrayList<>();
    }

    private Schema getSchema() throws SAXException {
        List<Source> sources = new ArrayList<>();
        for (String path : getDependentSchemaPath()) {
            sources.add(schemaSource(path));
        }
        sources.add(schemaSource(getSchemaPath()));
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(sources.toArray(new Source[0]));
    }

    private Source schemaSource(String path) {
        URL url = XmlConfig.class.getResource(path);
        if (url == null) {
            throw new IllegalStateException("Schema not found: " + path);
        }
        return new StreamSource(url.toExternalForm());
    }
}
