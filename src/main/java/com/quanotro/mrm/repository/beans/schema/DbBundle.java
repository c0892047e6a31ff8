package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.dbbundle.DbBundleElement;
import com.torsanor.cmx.server.datalayer.jaxb.dbbundle.DbBundleMappingElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A DB resource bundle: named by the path of the CO lookup it localizes, it reads the localized
 * values from its hub object through its mappings.
 */
public class DbBundle extends XmlObject<DbBundleElement, DbBundleConfig> {

    private static final long serialVersionUID = 1L;

    private final List<DbBundleMapping> mappings = new ArrayList<>();

    public DbBundle() {
        this(new DbBundleElement());
    }

    public DbBundle(DbBundleElement dataObject) {
        super(dataObject);
        for (DbBundleMappingElement element : dataObject.getMapping()) {
            DbBundleMapping mapping = new DbBundleMapping(element);
            mapping.setParent(this);
            mappings.add(mapping);
        }
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * @return the name of the base object that holds the localized values
     */
    public String getHubObject() {
        return getDataObject().getHubObject();
    }

    /**
     * @return the hub object's base object, or null when the repository has none
     */
    public MrmBaseObject findHubObject(MrmRepository repository) {
        return repository.findBaseObjectByName(getHubObject());
    }

    public List<DbBundleMapping> getDbBundleMappings() {
        return mappings;
    }

    public void addDbBundleMapping(DbBundleMapping mapping) {
        if (mappings.add(mapping)) {
            mapping.setParent(this);
            getDataObject().getMapping().add(mapping.getDataObject());
        }
    }

    /**
     * @return true when the bundle has no hub object to read from
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(getHubObject());
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Bundles",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_LOOKUP;
    }
}
