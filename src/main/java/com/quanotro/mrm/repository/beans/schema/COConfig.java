/*
 * Holds the composite-object configuration as one JAXB root element plus four wrapper lists
 * (lookups, roots, relationships, hierarchies) that mirror the element's own lists. loadConfig
 * rebuilds every wrapper list from a parsed element and parents each wrapper to this config. The
 * add and remove methods change the wrapper list and the element list together, so the element
 * that generateConfig serializes reflects those edits. Relationships live either directly in the
 * config or inside a hierarchy, and findAnyRelationship and getAllCoRelationships search both
 * places.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.COConfigurationElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.CoRootElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.HierarchyElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.LookupElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ObjectFactory;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.RelationshipElement;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.collections.collection.CompositeCollection;
import org.apache.commons.lang.StringUtils;

/**
 * Composite objects configuration.
 * 
 *         COConfig is having all MdmObjects that are configured as composite object
 * 
 */
public class COConfig extends XmlConfig<COConfigurationElement> {

    public static final String ROWID_OBJECT = "ROWID_OBJECT";

    private static final long serialVersionUID = -7091029537402081147L;

    /**
     * Fixed two-part identity path, the same for every repository; getGlobalUid hands out this
     * array itself, so a caller that writes into it changes it for all later callers.
     */
    private static final String[] GLOBAL_UID = {"CO CS Configs", "COConfiguration"};

    /**
     * CoConfiguration element
     */
    private COConfigurationElement coConfiguration;

    /**
     * List of all mdm CoRoot in this repository
     */
    private List<CORoot> coRoots;

    /**
     * List of all mdm CoLookup in this repository
     */
    private List<COLookup> coLookups;

    /**
     * List of all mdm CORelationship in this repository
     */
    private List<CORelationship> coRelationships;

    /**
     * List of all mdm CoHierarcies in this repository
     */
    private List<COHierarchy> coHierarchies;

    /**
     * A jaxbcontext for this bean
     */
    public static final transient JAXBContext JAXB_CONTEXT;

    static {
        try {
            // Built once when the class loads; a JAXBException becomes an IllegalStateException,
            // which makes class initialization fail, so no COConfig can be created in that case.
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    public COConfig() {
        // Starts with an empty element and empty lists so the add methods and getVersion work
        // before loadConfig is ever called.
        super("COMPOSITE_OBJECTS", JAXB_CONTEXT);
        coConfiguration = new COConfigurationElement();
        coRoots = new ArrayList<>();
        coLookups = new ArrayList<>();
        coRelationships = new ArrayList<>();
        coHierarchies = new ArrayList<>();
    }

    /**
     * @see XmlConfig#getGlobalUid(MrmRepository)
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return GLOBAL_UID;
    }

    /**
     * The child objects of a CoConfig is
     * <ul>
     * <li>CoLookups
     * <li>CoRoots
     * <li>CoRelationships
     * <li>CoHierachies
     * </ul>
     * 
     * @see DataObject#getChildObjects()
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Object> getChildObjects() {
        // CompositeCollection is a live view over the four lists in the order lookups, roots,
        // relationships, hierarchies, so later adds and removes show through it; hierarchy
        // relationships are not listed here directly but come from each COHierarchy's own
        // children.
        return new CompositeCollection(new Collection[] {coLookups, coRoots, coRelationships, coHierarchies});
    }

    /**
     * @see XmlConfig#loadConfig(Object)
     */
    @Override
    public void loadConfig(COConfigurationElement rootElement) {
        // A null root replaces the backing element with an empty one and empties the wrapper lists.
        if (rootElement != null) {
            // The parsed element is kept by reference, and each wrapper built below wraps the very
            // objects in its lists, so edits made through a wrapper appear in the XML written by
            // generateConfig.
            coConfiguration = rootElement;

            // now we need to create composite lookup objects
            coLookups.clear();
            List<LookupElement> lookupElements = coConfiguration.getLookup();
            for (LookupElement lookupElement : lookupElements) {
                coLookups.add(createCoLookup(lookupElement));
            }

            // now we need to create composite root objects
            coRoots.clear();
            List<CoRootElement> coRootElements = coConfiguration.getCoRoot();
            for (CoRootElement coRootElement : coRootElements) {
                coRoots.add(createCoRoot(coRootElement));
            }

            // now we need to create composite relationship objects
            coRelationships.clear();
            List<RelationshipElement> relationshipElements = coConfiguration.getRelationship();
            for (RelationshipElement relationshipElement : relationshipElements) {
                coRelationships.add(createCoRelationship(relationshipElement));
            }

            coHierarchies.clear();
            List<HierarchyElement> hierarchyElements = coConfiguration.getHierarchy();
            for (HierarchyElement hierarchyElement : hierarchyElements) {
                // createCoHierarchy also expands the nested relationships of each hierarchy
                // through COHierarchy.setDataObject.
                coHierarchies.add(createCoHierarchy(hierarchyElement));
            }
        } else {
            // A fresh element replaces the old one so that later adds and getVersion no longer act
            // on the previous configuration.
            coConfiguration = new COConfigurationElement();
            coLookups.clear();
            coRoots.clear();
            coRelationships.clear();
            coHierarchies.clear();
        }
    }

    /**
     * @see XmlConfig#getSchemaPath()
     */
    @Override
    protected String getSchemaPath() {
        return "/xsd/co-configuration.xsd";
    }

    /**
     * @see XmlConfig#getDependentSchemaPath()
     */
    @Override
    protected List<String> getDependentSchemaPath() {
        List<String> dependentObjectList = new ArrayList<>();
        dependentObjectList.add("/xsd/meta-configuration.xsd");
        return dependentObjectList;
    }

    /**
     * @see XmlConfig#generateConfig()
     */
    @Override
    public void generateConfig() throws DataAccessException {
        // Wraps the element in its root JAXBElement through ObjectFactory and hands it to the
        // inherited generateConfig for serialization.
        generateConfig(new ObjectFactory().createCoConfiguration(coConfiguration));
    }

    private CORoot createCoRoot(CoRootElement coRootElement) {
        CORoot coRoot = new CORoot();
        coRoot.setParent(this);
        coRoot.setDataObject(coRootElement);
        return coRoot;
    }

    private CORelationship createCoRelationship(RelationshipElement relationshipElement) {
        // Every relationship read from the configuration becomes a CONetworkRelationship;
        // addCoRelationship, removeCoRelationship and findNetworkRelationship cast to that type,
        // so other CORelationship subtypes fail there with a ClassCastException.
        CORelationship coRelationship = new CONetworkRelationship();
        coRelationship.setParent(this);
        coRelationship.setDataObject(relationshipElement);
        return coRelationship;
    }

    private COHierarchy createCoHierarchy(HierarchyElement hierarchyElement) {
        COHierarchy coHierarchy = new COHierarchy();
        coHierarchy.setParent(this);
        coHierarchy.setDataObject(hierarchyElement);
        return coHierarchy;
    }

    private COLookup createCoLookup(LookupElement lookupElement) {
        COLookup coLookup = new COLookup();
        coLookup.setParent(this);
        coLookup.setDataObject(lookupElement);
        return coLookup;
    }

    public void addCoLookup(COLookup coLookup) {
        // ArrayList.add always returns true, so the element list is always updated too; adding the
        // same lookup twice puts it in both lists twice.
        if (coLookups.add(coLookup)) {
            coLookup.setParent(this);
            coConfiguration.getLookup().add(coLookup.getDataObject());
        }
    }

    public void addCoRoot(CORoot coRoot) {
        if (coRoots.add(coRoot)) {
            coRoot.setParent(this);
            coConfiguration.getCoRoot().add(coRoot.getDataObject());
        }
    }

    public void addCoRelationship(CORelationship coRelationship) {
        if (coRelationships.add(coRelationship)) {
            coRelationship.setParent(this);
            coConfiguration.getRelationship().add(((CONetworkRelationship) coRelationship).getDataObject());
        }
    }

    public void addCoHierarchy(COHierarchy coHierarchy) {
        if (coHierarchies.add(coHierarchy)) {
            coHierarchy.setParent(this);
            coConfiguration.getHierarchy().add(coHierarchy.getDataObject());
        }
    }

    public void removeCoRelationship(CORelationship coRelationship) {
        // Only when the wrapper was present is its data object removed from the element list,
        // which keeps the two lists in step; remove drops the first equal entry in each.
        if (coRelationships.remove(coRelationship)) {
            coRelationship.setParent(null);
            coConfiguration.getRelationship().remove(((CONetworkRelationship) coRelationship).getDataObject());
        }
    }

    public void removeCoHierarchy(COHierarchy coHierarchy) {
        if (coHierarchies.remove(coHierarchy)) {
            coHierarchy.setParent(null);
            coConfiguration.getHierarchy().remove(coHierarchy.getDataObject());
        }
    }
    
    public void removeCoRelationship(final String name) {
        // findCoRelationshipByName returns a separate list, so removing from coRelationships
        // inside this loop does not disturb the iteration; every relationship with that name is
        // removed.
        for (CORelationship coRelationship : findCoRelationshipByName(name)) {
        	removeCoRelationship(coRelationship);
        }
    }
    
    public void removeCoHierarchy(final String name) {
        // Also iterates a separate list built by findCoHierarchyByName; name must not be null
        // because that method calls name.equals.
        for (COHierarchy coHierarchy : findCoHierarchyByName(name)) {
        	removeCoHierarchy(coHierarchy);
        }
    }
    
    
    public Optional<CONetworkRelationship> findNetworkRelationship(String name) {
    	// With several relationships of the same name, findAny gives no guarantee which one is
    	// returned.
    	return coRelationships.stream()
    			.filter(r -> StringUtils.equals(name, r.getName()))
    			.map(r -> (CONetworkRelationship) r)
    			.findAny();
    }
    
    public Optional<COHierarchy> findHierarchy(String name) {    	
    	return coHierarchies.stream()
    			.filter(r -> StringUtils.equals(name, r.getName()))
    			.findAny();
    }
    
    public Optional<? extends CORelationship<?>> findAnyRelationship(String name) {
    	// Search order is direct relationships first, then each hierarchy in list order; if "X"
    	// names both a direct relationship and a hierarchy relationship, the direct one is
    	// returned.
    	Optional<CONetworkRelationship> networkRelationship = findNetworkRelationship(name);
    	if (networkRelationship.isPresent()) {
    		return networkRelationship;
    	}
    	for (COHierarchy coHierarchy : coHierarchies) {
			Optional<COHierarchyRelationship> hierarchyRelationship = coHierarchy.findHierarchyRelationship(name);
			if (hierarchyRelationship.isPresent()) {
				return hierarchyRelationship;
			}
		}
    	return Optional.empty();
    }
    
    public Optional<COHierarchy> findHierarchyByRelName(String name) {
    	// A null or empty name returns empty without scanning; otherwise it returns a hierarchy
    	// that holds a relationship whose name equals name exactly.
    	return StringUtils.isEmpty(name)
    			? Optional.empty()
    			: getCoHierarchies().stream()
    					.filter(h -> h.getCoHierarchyRelationships().stream()
    							.filter(r -> name.equals(r.getName()))
    							.findAny().isPresent())
    					.findAny();
    }
    
    public Collection<CORelationship> findCoRelationshipByName(final String name) {
    	// StringUtils.equals treats two nulls as equal, so a null name matches relationships whose
    	// name is null; Guava's toList returns an immutable copy.
    	return FluentIterable.from(coRelationships).filter(new Predicate<CORelationship>() {

			@Override
			public boolean apply(CORelationship input) {
				return StringUtils.equals(name, input.getName());
			}
		}).toList();
    }
    
    
    
    public Collection<COHierarchy> findCoHierarchyByName(final String name) {
    	// Unlike the other finders this uses name.equals, so a null name throws
    	// NullPointerException instead of matching unnamed hierarchies.
    	return coHierarchies.stream().filter(h -> name.equals(h.getName())).collect(Collectors.toList());
    }

    public void removeCoLookup(COLookup coLookup) {
        if (coLookups.remove(coLookup)) {
            coLookup.setParent(null);
            coConfiguration.getLookup().remove(coLookup.getDataObject());
        }
    }

    public void removeCoRoot(CORoot coRoot) {
        if (coRoots.remove(coRoot)) {
            coRoot.setParent(null);
            coConfiguration.getCoRoot().remove(coRoot.getDataObject());
        }
    }

    public Collection<CORoot> findCoRootsByName(String name) {
        // A new list is built on each call, so callers may keep or iterate it while the config
        // changes.
        Collection<CORoot> roots = new ArrayList<>();
        for (CORoot coRoot : coRoots) {
            if (StringUtils.equals(coRoot.getName(), name)) {
                roots.add(coRoot);
            }
        }
        return roots;
    }

    public void removeCoRoot(String name) {
        Collection<CORoot> coRootsByName = findCoRootsByName(name);
        for (CORoot coRoot : coRootsByName) {
            removeCoRoot(coRoot);
        }
    }

    public Collection<COLookup> findCoLookupsByName(String name) {
        Collection<COLookup> lookups = new ArrayList<>();
        for (COLookup coLookup : coLookups) {
            if (StringUtils.equals(coLookup.getName(), name)) {
                lookups.add(coLookup);
            }
        }
        return lookups;
    }

    public void removeCoLookup(String name) {
        Collection<COLookup> coLookupsByName = findCoLookupsByName(name);
        for (COLookup coLookup : coLookupsByName) {
            removeCoLookup(coLookup);
        }
    }

    public boolean lookupExist(String name) {
        Collection<COLookup> coLookupsByName = findCoLookupsByName(name);
        // True when at least one lookup carries the name; a null name counts lookups whose name is
        // null.
        return !coLookupsByName.isEmpty();
    }

    public List<CORoot> getCoRoots() {
        // Returns the live list; adding to it directly skips setting the parent and updating the
        // element, so such entries never reach the generated XML.
        return coRoots;
    }

    public List<COLookup> getCoLookups() {
        return coLookups;
    }

    public List<CORelationship> getCoRelationships() {
        return coRelationships;
    }
    
    public Stream<CORelationship> getAllCoRelationships() {
    	// Direct relationships come first, then each hierarchy's relationships in hierarchy order;
    	// the stream is lazy and reads the live lists when consumed.
    	return Stream.concat(coRelationships.stream(), getHierarchicalRelations());
    }
    
    private Stream<CORelationship<?>> getHierarchicalRelations() {
    	return coHierarchies.stream()
    			.flatMap(h -> h.getCoHierarchyRelationships().stream());
    }

    public List<COHierarchy> getCoHierarchies() {
        return coHierarchies;
    }
    
    /**
     * @see MrmBaseObject#getQuanotroObjectType(MrmRepository)
     */
    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_CONFIGURATION;
    }

    public int getVersion() {
        // The version is stored on the element, so it is serialized with the configuration and
        // replaced by a fresh element's value when loadConfig receives null.
        return coConfiguration.getVersion();
    }

    public void setVersion(int version) {
        coConfiguration.setVersion(version);
    }
}
