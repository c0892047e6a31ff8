package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DefaultValueElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A default value of a field, for the roles its element names. It is named by its value.
 */
public class MetaDefaultValue extends XmlObject<DefaultValueElement, HubObject> {

    private static final long serialVersionUID = 1L;

    public MetaDefaultValue() {
        this(new DefaultValueElement());
    }

    public MetaDefaultValue(DefaultValueElement dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getValue();
    }

    /**
     * The holder's uid with a Default Values segment and the value, null as empty.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Default Values",
                StringUtils.defaultString(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_DEFAULT_VALUE;
    }
}
