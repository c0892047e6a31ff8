/*
 * Holds the transformation configuration as one JAXB root element whose single mixed list holds
 * five kinds of mapping elements, and keeps a separate typed wrapper list for each kind.
 * loadConfig adopts a root element and sorts each mapping into its wrapper list by element class.
 * The add and remove methods update the typed list and the shared mixed list together and set or
 * clear the parent link. generateConfig hands the current root to the base XmlConfig, which
 * receives the "TRANSFORMATIONS" name and the shared JAXB context. Lookups search either one typed
 * list or every child through getChildObjects.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.BE2XMLElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CO2COElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CO2ViewElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVMappingElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.ObjectFactory;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.TransformationConfigurationElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.View2COElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.XML2BEElement;
import com.google.common.base.Optional;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.collections.collection.CompositeCollection;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TransformationConfig extends XmlConfig<TransformationConfigurationElement> {

    private static final Logger LOGGER = Logger.getLogger(TransformationConfig.class);
    private static final long serialVersionUID = 8341466318896971034L;

    /**
     * The current root element; it starts empty and is replaced by loadConfig, and the version is
     * stored on it, so getVersion always reads from whichever element is current.
     */
    private TransformationConfigurationElement transformationConfigurationElement = new TransformationConfigurationElement();

    /**
     * Built once when the class loads and shared by every instance; a JAXBException here is
     * rethrown as IllegalStateException, so the class fails to initialise.
     */
    private static final transient JAXBContext JAXB_CONTEXT;
    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The getters return these lists themselves, not copies, and only the add and remove methods
     * also update the root element's mixed list.
     */
    private List<CO2View> co2Views = new ArrayList<CO2View>();
    private List<View2CO> view2COs = new ArrayList<View2CO>();
    private List<CO2CO> co2COs = new ArrayList<CO2CO>();
    private List<BE2XML> be2XMLs = new ArrayList<BE2XML>();
    private List<XML2BE> xml2BEs = new ArrayList<XML2BE>();

    public int getVersion() {
        return transformationConfigurationElement.getVersion();
    }

    public void setVersion(int version) {
        transformationConfigurationElement.setVersion(version);
    }


    public TransformationConfig() {
        super("TRANSFORMATIONS", JAXB_CONTEXT);
        // Field initialisers have run once super returns, so the default element exists and
        // receives version 1.
        setVersion(1);
    }

    @Override
    protected String getSchemaPath() {
        return "/xsd/transformation-configuration.xsd"; //$NON-NLS-1$
    }

    @Override
    public void generateConfig() throws DataAccessException {
        // The ObjectFactory wraps the current root element as the root JAXB element before it is
        // passed to the base class.
        generateConfig(new ObjectFactory().createTransformationConfiguration(transformationConfigurationElement));
    }

    @Override
    public Collection<Object> getChildObjects() {
        // The order here, co2Views, view2COs, co2COs, be2XMLs, xml2BEs, is the order findMapping
        // searches, so the first name match in that order wins.
        return new CompositeCollection(new Collection<?>[] { co2Views, view2COs, co2COs, be2XMLs, xml2BEs });
    }

    /**
     * For a non-null root, it is adopted and the wrappers are rebuilt from its mixed list. The
     * lists are cleared first so a reload does not duplicate wrappers. For a null root, a fresh
     * empty element at version 1 is used, and the wrapper lists are cleared.
     */
    @Override
    public void loadConfig(TransformationConfigurationElement rootElement) {
        if (rootElement != null) {
            this.transformationConfigurationElement = rootElement;
            co2Views.clear();
            view2COs.clear();
            co2COs.clear();
            be2XMLs.clear();
            xml2BEs.clear();

            // The mixed list is walked in document order, and each element is wrapped according to
            // its class, so within each typed list the wrappers keep their document order.
            List<CVMappingElement> cvMappingElements = getMappingElements();
            for (CVMappingElement cvMappingElement : cvMappingElements) {
                if (cvMappingElement instanceof CO2ViewElement) {
                    CO2View co2View = new CO2View();
                    co2View.setParent(this);
                    co2View.setDataObject((CO2ViewElement) cvMappingElement);
                    co2Views.add(co2View);
                } else if (cvMappingElement instanceof View2COElement) {
                    View2CO view2CO = new View2CO();
                    view2CO.setParent(this);
                    view2CO.setDataObject((View2COElement) cvMappingElement);
                    view2COs.add(view2CO);
                } else if (cvMappingElement instanceof CO2COElement) {
                    CO2CO co2co = new CO2CO();
                    co2co.setParent(this);
                    co2co.setDataObject((CO2COElement) cvMappingElement);
                    co2COs.add(co2co);
                } else if (cvMappingElement instanceof BE2XMLElement) {
                    BE2XML be2XML = new BE2XML();
                    be2XML.setParent(this);
                    be2XML.setDataObject((BE2XMLElement) cvMappingElement);
                    be2XMLs.add(be2XML);
                } else if (cvMappingElement instanceof XML2BEElement) {
                    XML2BE xml2BE = new XML2BE();
                    xml2BE.setParent(this);
                    xml2BE.setDataObject((XML2BEElement) cvMappingElement);
                    xml2BEs.add(xml2BE);
                } else {
                    // An element of any other class is logged and gets no wrapper; it stays in the
                    // root element's list, so it is still written by generateConfig but no lookup
                    // here will find it.
                    LOGGER.warn("Unknown mapping element: " + cvMappingElement);
                }
            }
        } else {
            this.transformationConfigurationElement = new TransformationConfigurationElement();
            setVersion(1);
            co2Views.clear();
            view2COs.clear();
            co2COs.clear();
            be2XMLs.clear();
            xml2BEs.clear();
        }
    }

    private List<CVMappingElement> getMappingElements() {
        return this.transformationConfigurationElement.getCo2ViewOrView2CoOrCo2Co();
    }

    public List<CO2View> getCo2Views() {
        return co2Views;
    }

    public List<View2CO> getView2COs() {
        return view2COs;
    }

    public List<CO2CO> getCo2COs() {
        return co2COs;
    }

    public List<BE2XML> getBe2XMLs() {
        return be2XMLs;
    }

    public List<XML2BE> getXml2BEs() {
        return xml2BEs;
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return GLOBAL_UID;
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TRANSFORMATION_CONFIGURATION;
    }

    /**
     * Only children that are CVMapping instances are compared; the first whose name matches is
     * returned, and null means no match. A null mappingName matches a mapping whose name is null.
     */
    public CVMapping<?> findMapping(String mappingName) {
        for (Object o : getChildObjects()) {
            if (o instanceof CVMapping<?>) {
                CVMapping<?> cvMapping = (CVMapping<?>) o;
                if (StringUtils.equals(mappingName, cvMapping.getName())) {
                    return cvMapping;
                }
            }
        }

        return null;
    }

    public CO2View findCo2View(String viewName) {
        for (CO2View co2View : co2Views) {
            // viewName must not be null, since equals is called on it; a mapping whose view is
            // null never matches. findView2Co and findCo2Co follow the same rule.
            if (viewName.equals(co2View.getView())) {
                return co2View;
            }
        }

        return null;
    }

    public View2CO findView2Co(String viewName) {
        for (View2CO view2CO : view2COs) {
            if (viewName.equals(view2CO.getView())) {
                return view2CO;
            }
        }

        return null;
    }

    public CO2CO findCo2Co(String coName) {
        for (CO2CO co2co : co2COs) {
            if (coName.equals(co2co.getCo())) {
                return co2co;
            }
        }

        return null;
    }

    /**
     * Returns the first match by name, wrapped in an Optional instead of null; StringUtils.equals
     * lets a null name match a null name.
     */
    public Optional<BE2XML> findBE2XML(String be2xmlName) {
        for (BE2XML be2XML : be2XMLs) {
            if (StringUtils.equals(be2xmlName, be2XML.getName())) {
                return Optional.of(be2XML);
            }
        }

        return Optional.<BE2XML> absent();
    }

    public Optional<XML2BE> findXML2BE(String xml2beName) {
        for (XML2BE xml2BE : xml2BEs) {
            if (StringUtils.equals(xml2beName, xml2BE.getName())) {
                return Optional.of(xml2BE);
            }
        }

        return Optional.<XML2BE> absent();
    }

    public void addView2Co(View2CO view2CO) {
        if (view2COs.add(view2CO)) {
            view2CO.setParent(this);
            // The element is appended to the end of the mixed list, so in that list the kinds end
            // up in insertion order rather than grouped; a later loadConfig sorts them back into
            // the typed lists.
            getMappingElements().add(view2CO.getDataObject());
        }
    }

    public void addCo2View(CO2View co2View) {
        if (co2Views.add(co2View)) {
            co2View.setParent(this);
            getMappingElements().add(co2View.getDataObject());
        }
    }

    public void addBE2XML(BE2XML be2XML) {
        if (be2XMLs.add(be2XML)) {
            be2XML.setParent(this);
            getMappingElements().add(be2XML.getDataObject());
        }
    }

    public void addXML2BE(XML2BE xml2BE) {
        if (xml2BEs.add(xml2BE)) {
            xml2BE.setParent(this);
            getMappingElements().add(xml2BE.getDataObject());
        }
    }

    public void addCo2Co(CO2CO co2co) {
        if (co2COs.add(co2co)) {
            co2co.setParent(this);
            getMappingElements().add(co2co.getDataObject());
        }
    }

    public void removeView2Co(View2CO view2CO) {
        // The mixed list loses the first element equal to this wrapper's data object, and only
        // when the wrapper itself was found in its typed list.
        if (view2COs.remove(view2CO)) {
            view2CO.setParent(null);
            getMappingElements().remove(view2CO.getDataObject());
        }
    }

    public void removeCo2View(CO2View co2View) {
        if (co2Views.remove(co2View)) {
            co2View.setParent(null);
            getMappingElements().remove(co2View.getDataObject());
        }
    }

    public void removeCo2Co(CO2CO co2co) {
        if (co2COs.remove(co2co)) {
            co2co.setParent(null);
            getMappingElements().remove(co2co.getDataObject());
        }
    }

    public void removeBE2XML(BE2XML be2XML) {
        if (be2XMLs.remove(be2XML)) {
            be2XML.setParent(null);
            getMappingElements().remove(be2XML.getDataObject());
        }
    }

    public void removeXML2BE(XML2BE xml2BE) {
        if (xml2BEs.remove(xml2BE)) {
            xml2BE.setParent(null);
            getMappingElements().remove(xml2BE.getDataObject());
        }
    }

    /**
     * A fixed two-segment UID shared by all instances; getGlobalUid returns this array itself
     * rather than a copy.
     */
    private static final String[] GLOBAL_UID = { "CO CS Configs", "TransformationConfiguration" };
}
