package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.RelationshipElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A relationship held directly by the CO config, outside any hierarchy.
 */
public class CONetworkRelationship extends CORelationship<COConfig> {

    private static final long serialVersionUID = 1L;

    public CONetworkRelationship() {
        this(new RelationshipElement());
    }

    public CONetworkRelationship(RelationshipElement dataObject) {
        super(dataObject);
    }

    /**
     * The config's uid with a Relationships segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Relationships",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_RELATIONSHIP;
    }
}
