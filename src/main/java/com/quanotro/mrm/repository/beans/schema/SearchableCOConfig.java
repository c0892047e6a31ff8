/*
 * Holds the searchable CO configuration as a JAXB element together with a list of SearchableRoot
 * wrappers, each given this config as its parent. loadConfig replaces the element and rebuilds the
 * wrappers from its roots, while addSearchableRoot appends to the wrapper list and the element's
 * list together so both keep the same order. generateConfig wraps the current element through the
 * ObjectFactory and passes it to the inherited generateConfig. The JAXB context is created once
 * per class and shared by every instance.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.co.jaxb.searchableco.ObjectFactory;
import com.valmeto.mdm.co.jaxb.searchableco.SearchableCOConfigurationElement;
import com.valmeto.mdm.co.jaxb.searchableco.SearchableRootElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * The searchable CO configuration: for each searchable CO root, the fields of the CO the search
 * index holds. The wrapper list of roots and the element's list are kept in step.
 */
public class SearchableCOConfig extends XmlConfig<SearchableCOConfigurationElement> {

    private static final long serialVersionUID = 1L;

    private static final String[] GLOBAL_UID = { "CO CS Configs", "SearchableCOConfiguration" };

    /**
     * Static and shared, so each config reuses one context instead of building a new one per
     * instance.
     */
    private static final transient JAXBContext JAXB_CONTEXT;

    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            // A context that cannot be built fails class initialization, so no SearchableCOConfig
            // can then be created.
            throw new IllegalStateException(e);
        }
    }

    private SearchableCOConfigurationElement configuration = new SearchableCOConfigurationElement();

    private final List<SearchableRoot> searchableRoots = new ArrayList<>();

    public SearchableCOConfig() {
        super("SEARCHABLE_CO", JAXB_CONTEXT);
    }

    @Override
    public void loadConfig(SearchableCOConfigurationElement rootElement) {
        // A null root element yields an empty configuration, so later calls still find a list of
        // roots.
        configuration = rootElement != null ? rootElement : new SearchableCOConfigurationElement();
        // Cleared first so that loading again replaces the wrappers instead of adding to them.
        searchableRoots.clear();
        for (SearchableRootElement element : configuration.getSearchableRoot()) {
            SearchableRoot root = new SearchableRoot(element);
            root.setParent(this);
            searchableRoots.add(root);
        }
    }

    @Override
    public void generateConfig() throws DataAccessException {
        generateConfig(new ObjectFactory().createSearchableCoConfiguration(configuration));
    }

    @Override
    protected String getSchemaPath() {
        return "/xsd/searchable-co-configuration.xsd";
    }

    /**
     * @return the live list of the searchable roots
     */
    public List<SearchableRoot> getSearchableRoots() {
        return searchableRoots;
    }

    public void addSearchableRoot(SearchableRoot root) {
        // The element is added only when the wrapper list accepts the root; an ArrayList accepts
        // every call, so adding the same root twice adds it twice to both lists.
        if (searchableRoots.add(root)) {
            root.setParent(this);
            configuration.getSearchableRoot().add(root.getDataObject());
        }
    }

    /**
     * @return the searchable root of the CO root's name, or null
     */
    public SearchableRoot findSearchableRoot(String name) {
        for (SearchableRoot root : searchableRoots) {
            // A null name matches nothing, and with duplicate names the first root in list order
            // wins.
            if (name != null && name.equals(root.getName())) {
                return root;
            }
        }
        return null;
    }

    @Override
    public Collection<Object> getChildObjects() {
        // A copy, so changes to the returned collection do not alter the roots.
        return new ArrayList<>(searchableRoots);
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // The same array for every instance; the repository argument is not used.
        return GLOBAL_UID;
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.SEARCHABLE_CO;
    }
}
