package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.dbbundle.DbBundleMappingElement;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * The columns of a bundle's hub object: the lookup code, the country and language of a localized
 * value, and the value.
 */
public class DbBundleMapping extends XmlObject<DbBundleMappingElement, DbBundle> {

    private static final long serialVersionUID = 1L;

    public DbBundleMapping() {
        this(new DbBundleMappingElement());
    }

    public DbBundleMapping(DbBundleMappingElement dataObject) {
        super(dataObject);
    }

    /**
     * @return the name of the key column; a mapping has no name of its own
     */
    @Override
    public String getName() {
        return getKeyColumn();
    }

    public String getKeyColumn() {
        return getDataObject().getKeyColumn();
    }

    public String getCountryColumn() {
        return getDataObject().getCountryColumn();
    }

    public String getLanguageColumn() {
        return getDataObject().getLanguageColumn();
    }

    public String getValueColumn() {
        return getDataObject().getValueColumn();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Mappings", String.valueOf(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_FIELD;
    }
}
