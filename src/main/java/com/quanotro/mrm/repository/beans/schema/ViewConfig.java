/*
 * Holds the view configuration root element together with a list of ViewRoot wrappers that mirrors
 * the element's view-root list. loadConfig rebuilds the wrappers from a supplied root, while
 * addViewRoot and removeViewRoot change both lists and the parent link together. The base
 * XmlConfig receives the "CO_VIEWS" name and a JAXB context that is built once for the class.
 * Schema checks use the view schema along with the meta schema as a dependent. Lookups scan the
 * roots by name or CO name, or flatten the whole tree of view nodes through getViewNodes.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ObjectFactory;
import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewConfigurationElement;
import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewRootElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.collections.collection.CompositeCollection;
import org.apache.commons.lang.StringUtils;

public class ViewConfig extends XmlConfig<ViewConfigurationElement> {

    private static final long serialVersionUID = 1743022617691604272L;

    /**
     * The current root element, which starts empty and is replaced by loadConfig; generateConfig
     * writes whichever element is current.
     */
    private ViewConfigurationElement viewConfiguration = new ViewConfigurationElement();

    /**
     * Built once when the class loads and shared by all instances; a JAXBException here makes
     * class initialisation fail with an IllegalStateException.
     */
    private static final transient JAXBContext JAXB_CONTEXT;
    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<ViewRoot> viewRoots = new ArrayList<ViewRoot>();

    public ViewConfig() {
        super("CO_VIEWS", JAXB_CONTEXT);
    }

    @Override
    protected String getSchemaPath() {
        return "/xsd/view-configuration.xsd"; //$NON-NLS-1$
    }

    @Override
    protected List<String> getDependentSchemaPath() {
        // A new list is built on each call, holding the single schema that the view schema depends
        // on.
        List<String> dependentObjectList = new ArrayList<String>();
        dependentObjectList.add("/xsd/meta-configuration.xsd");
        return dependentObjectList;
    }

    @Override
    public void generateConfig() throws DataAccessException {
        generateConfig(new ObjectFactory().createViewConfiguration(viewConfiguration));
    }

    /**
     * For a non-null root, the roots list is cleared and rebuilt so a reload does not duplicate
     * wrappers. For a null root, a fresh empty element is used and viewRoots is cleared.
     */
    @Override
    public void loadConfig(ViewConfigurationElement rootElement) {
        if (rootElement != null) {
            this.viewConfiguration = rootElement;
            viewRoots.clear();

            List<ViewRootElement> viewRootElements = this.viewConfiguration.getViewRoot();
            for (ViewRootElement viewRootElement : viewRootElements) {
                // Each wrapper gets this config as its parent before it takes its element, and the
                // wrappers keep the element's order.
                viewRoots.add(createViewRoot(viewRootElement));
            }
        } else {
            this.viewConfiguration = new ViewConfigurationElement();
            viewRoots.clear();
        }
    }

    private ViewRoot createViewRoot(ViewRootElement viewRootElement) {
        ViewRoot viewRoot = new ViewRoot();
        viewRoot.setParent(this);
        viewRoot.setDataObject(viewRootElement);
        return viewRoot;
    }

    /**
     * Returns the live list, not a copy; only addViewRoot and removeViewRoot also keep the root
     * element's list in step.
     */
    public List<ViewRoot> getViewRoots() {
        return viewRoots;
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return GLOBAL_UID;
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.VIEW_CONFIGURATION;
    }

    /**
     * Every root with a matching name is collected, because names may repeat; no match gives an
     * empty collection, never null.
     */
    public Collection<ViewRoot> findViewRootsByName(String name) {
        Collection<ViewRoot> roots = new ArrayList<ViewRoot>();
        for (ViewRoot viewRoot : viewRoots) {
            if (StringUtils.equals(viewRoot.getName(), name)) {
                roots.add(viewRoot);
            }
        }
        return roots;
    }

    /**
     * Same scan as findViewRootsByName but keyed on the CO name; a null coName matches roots whose
     * CO name is null.
     */
    public List<ViewRoot> findViewRootsByCoName(String coName) {
        ArrayList<ViewRoot> viewRootByCoName = new ArrayList<ViewRoot>();
        for (ViewRoot viewRoot : viewRoots) {
            if (StringUtils.equals(viewRoot.getCoName(), coName)) {
                viewRootByCoName.add(viewRoot);
            }
        }
        return viewRootByCoName;
    }

    public void addViewRoot(ViewRoot viewRoot) {
        // ArrayList.add always returns true, so the root is always linked and its element
        // appended, even when it is already present.
        if (viewRoots.add(viewRoot)) {
            viewRoot.setParent(this);
            viewConfiguration.getViewRoot().add(viewRoot.getDataObject());
        }
    }

    public void removeViewRoot(ViewRoot viewRoot) {
        if (viewRoots.remove(viewRoot)) {
            viewRoot.setParent(null);
            viewConfiguration.getViewRoot().remove(viewRoot.getDataObject());
        }
    }

    @Override
    public Collection<Object> getChildObjects() {
        return new CompositeCollection(new Collection<?>[] { viewRoots });
    }

    public List<ViewNode<?, ?>> getViewNodes() {
        List<ViewNode<?, ?>> viewNodes = new ArrayList<ViewNode<?, ?>>();
        // All roots come first, then each root's descendants in root order: roots A and B give [A,
        // B, then A's descendants, then B's descendants].
        viewNodes.addAll(viewRoots);
        for (ViewNode<?, ?> node : viewRoots) {
            viewNodes.addAll(node.getDescendantNodes());
        }

        return viewNodes;
    }

    public ViewNode<?, ?> findViewNodeByName(String name) {
        // The flattened list is rebuilt on every call, and the first name match in its order wins,
        // so a root outranks any descendant with the same name.
        for (ViewNode<?, ?> viewNode : getViewNodes()) {
            if (StringUtils.equals(viewNode.getName(), name)) {
                return viewNode;
            }
        }

        return null;
    }

    /**
     * A fixed two-segment UID shared by all instances and returned as the same array each time.
     */
    private static final String[] GLOBAL_UID = { "CO CS Configs", "ViewConfiguration" };
}
