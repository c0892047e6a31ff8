/*
 * Wraps a HierarchyElement and keeps a list of COHierarchyRelationship wrappers in step with the
 * element's relationship list. setDataObject turns each relationship element into a wrapper
 * parented to this hierarchy, and the add and remove methods change the wrapper list and the
 * element list together. The hierarchy's identity path sits under its parent COConfig, and its
 * relationships are reported as child objects alongside the inherited ones.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.HierarchyElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.RelationshipElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.collection.CompositeCollection;
import org.apache.commons.lang.StringUtils;

/**
 * Composite objects HeirarchyElement configuration.
 * 
 *
 */
public class COHierarchy extends XmlObject<HierarchyElement,COConfig> {

    private static final long serialVersionUID = 3221386501116369866L;

    private List<COHierarchyRelationship> coHierarchyRelationships;

    public COHierarchy() {
        this(new HierarchyElement());
    }

    public COHierarchy(HierarchyElement dataObject) {
        super(dataObject);
        this.coHierarchyRelationships = new ArrayList<>();

    }

    public List<COHierarchyRelationship> getCoHierarchyRelationships() {
        return coHierarchyRelationships;
    }

    @Override
    public void setDataObject(HierarchyElement dataObject) {
        super.setDataObject(dataObject);
        // Wrappers are appended to the existing list, not replacing it, so a second call with the
        // same element adds a second wrapper for each relationship.
        List<RelationshipElement> relationshipElements = dataObject.getRelationship();
        for (RelationshipElement relationshipElement : relationshipElements) {
            coHierarchyRelationships.add(createCoHierarchyRelationship(relationshipElement));
        }
    }
    
    
    private COHierarchyRelationship createCoHierarchyRelationship(RelationshipElement element) {
    	COHierarchyRelationship coHierarchyRelationship = new COHierarchyRelationship();
    	coHierarchyRelationship.setParent(this);
    	coHierarchyRelationship.setDataObject(element);
    	return coHierarchyRelationship;
    }

    public void addCoHierarchyRelationship(COHierarchyRelationship coHierarchyRelationship) {
        // ArrayList.add always returns true, so the relationship is always parented here and added
        // to the element; adding it twice duplicates it in both lists.
        if (coHierarchyRelationships.add(coHierarchyRelationship)) {
        	coHierarchyRelationship.setParent(this);
            getDataObject().getRelationship().add(coHierarchyRelationship.getDataObject());
        }
    }

    public void removeCoHierarchyRelationship(COHierarchyRelationship coHierarchyRelationship) {
        if (coHierarchyRelationships.remove(coHierarchyRelationship)) {
        	coHierarchyRelationship.setParent(null);
        	getDataObject().getRelationship().remove(coHierarchyRelationship.getDataObject());
        }
    }
    


	@Override
	public Collection<Object> getChildObjects() {
		// Live view over the inherited children followed by this hierarchy's relationships, so
		// later adds and removes are visible through it.
		return  new CompositeCollection(new Collection[]{super.getChildObjects(), getCoHierarchyRelationships()});
	}

	@Override
	public String[] getGlobalUid(MrmRepository repository) {
		// Requires a parent COConfig; the name is trimmed and a null name becomes an empty string
		// before it is appended after "Hierarchies".
		String[] parentUid = getParent().getGlobalUid(repository);
		return HubObject.appendGlobalUid(parentUid, "Hierarchies",
				StringUtils.trimToEmpty(getName()));
	}

	@Override
	public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_HIERARCHY;
	}

	@Override
	public String getName() {
		return getDataObject().getName();
	}

	public String getLabel() {
		return getDataObject().getLabel();
	}
    public String getRoot() {
        return getDataObject().getRoot();
    }
    public String getDescription() {
        return getDataObject().getDescription();
    }

    public Date getLastUpdate() {
    	// A missing update time is returned as the epoch, Date(0), so callers comparing dates
    	// never receive null.
    	if (getDataObject().getUpdated() != null) {
    		return getDataObject().getUpdated();
    	} else {
    		return new Date(0);
    	}
    }

	public void setLastUpdate(Date value) {
		getDataObject().setUpdated(value);
	}

	/**
	 * @return the user who last updated this hierarchy
	 */
    public String getUpdatedBy() {
    	return getDataObject().getUpdatedBy();
    }

	public Optional<COHierarchyRelationship> findHierarchyRelationship(String name) {
		// StringUtils.equals lets a null name match an unnamed relationship; with duplicate names,
		// findAny gives no guarantee which one is returned.
		return coHierarchyRelationships.stream().filter(r -> StringUtils.equals(name, r.getName())).findAny();
	}

}
