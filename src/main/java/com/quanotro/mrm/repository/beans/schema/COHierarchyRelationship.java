/*
 * Represents a relationship stored inside a composite-object hierarchy, reusing CORelationship
 * over the same RelationshipElement type used for direct relationships. Its identity path is
 * nested under the parent COHierarchy's path, and it reports its own object type.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.RelationshipElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Represents a relationship within a composite object hierarchy configuration
 */
public class COHierarchyRelationship extends CORelationship<COHierarchy> {

    private static final long serialVersionUID = 8051524516978321074L;

    
    public COHierarchyRelationship() {
        this(new RelationshipElement());
    }

    public COHierarchyRelationship(RelationshipElement dataObject) {
        super(dataObject);
    }

	@Override
	public String[] getGlobalUid(MrmRepository repository) {
		// The parent must be set, as COHierarchy does when creating or adding it; after removal
		// the parent is null and this call fails. A null name becomes an empty string.
		String[] parentUid = getParent().getGlobalUid(repository);
		return HubObject.appendGlobalUid(parentUid, "Hierarchy Relationships",
				StringUtils.trimToEmpty(getDataObject().getName()));
	}

	@Override
	public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_HIERARCHY_RELATIONSHIP;
	}

    
}
