/*
 * Wraps the DB bundle configuration element with one DbBundle per bundle, each parented to this
 * config. loadConfig replaces the element and rebuilds the wrappers from it. addDbBundle appends
 * to both lists. generateConfig wraps the element as a JAXB root and hands it to the inherited
 * generateConfig. One JAXB context, built from the bundle ObjectFactory, is shared by all
 * instances.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.jaxb.dbbundle.DbBundleConfigurationElement;
import com.torsanor.cmx.server.datalayer.jaxb.dbbundle.DbBundleElement;
import com.torsanor.cmx.server.datalayer.jaxb.dbbundle.ObjectFactory;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * The DB resource bundle configuration: for CO lookups, the base objects that hold their
 * localized values. The wrapper list of bundles and the element's list are kept in step.
 */
public class DbBundleConfig extends XmlConfig<DbBundleConfigurationElement> {

    private static final long serialVersionUID = 1L;

    private static final String[] GLOBAL_UID = { "CO CS Configs", "DbBundleConfiguration" };

    private static final transient JAXBContext JAXB_CONTEXT;

    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException e) {
            // A failure here fails class initialization, so no instance can ever be created.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts as an empty element, so addDbBundle and generateConfig work before any loadConfig.
     */
    private DbBundleConfigurationElement configuration = new DbBundleConfigurationElement();

    private final List<DbBundle> dbBundles = new ArrayList<>();

    public DbBundleConfig() {
        super("DB_BUNDLES", JAXB_CONTEXT);
    }

    @Override
    public void loadConfig(DbBundleConfigurationElement rootElement) {
        configuration = rootElement != null ? rootElement : new DbBundleConfigurationElement();
        // Clearing first makes a reload replace the wrappers rather than append to them.
        dbBundles.clear();
        for (DbBundleElement element : configuration.getBundle()) {
            DbBundle bundle = new DbBundle(element);
            bundle.setParent(this);
            dbBundles.add(bundle);
        }
    }

    @Override
    public void generateConfig() throws DataAccessException {
        generateConfig(new ObjectFactory().createDbBundleConfiguration(configuration));
    }

    @Override
    protected String getSchemaPath() {
        return "/xsd/db-bundle-configuration.xsd";
    }

    public List<DbBundle> getDbBundles() {
        return dbBundles;
    }

    public void addDbBundle(DbBundle bundle) {
        // ArrayList.add always returns true, so a duplicate bundle is added to both lists.
        if (dbBundles.add(bundle)) {
            bundle.setParent(this);
            configuration.getBundle().add(bundle.getDataObject());
        }
    }

    /**
     * @return the bundle of the lookup path, if there is one
     */
    public Optional<DbBundle> findDbBundle(String name) {
        // A null name matches nothing; among bundles with the same name, the first in list order
        // wins.
        return dbBundles.stream().filter(b -> name != null && name.equals(b.getName())).findFirst();
    }

    @Override
    public Collection<Object> getChildObjects() {
        // A copy, so walking the children cannot change the bundle list.
        return new ArrayList<>(dbBundles);
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // Ignores the repository and returns the same shared array on every call.
        return GLOBAL_UID;
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_CONFIGURATION;
    }
}
