package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.DbBundle;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;

/**
 * The properties of a DB resource bundle that a change sets: its name (the path of the lookup it
 * localizes), its hub object, and the four columns of its mapping.
 */
public class DbResourceBundleProxy {

    private final DbBundle dbBundle;

    public DbResourceBundleProxy(DbBundle dbBundle) {
        this.dbBundle = dbBundle;
    }

    public DbBundle getDbBundle() {
        return dbBundle;
    }

    public void setName(String name) {
        dbBundle.getDataObject().setName(name);
    }

    public void setHubObject(String hubObject) {
        dbBundle.getDataObject().setHubObject(hubObject);
    }

    public void setKeyColumn(String column) {
        mapping().getDataObject().setKeyColumn(column);
    }

    public void setCountryColumn(String column) {
        mapping().getDataObject().setCountryColumn(column);
    }

    public void setLanguageColumn(String column) {
        mapping().getDataObject().setLanguageColumn(column);
    }

    public void setValueColumn(String column) {
        mapping().getDataObject().setValueColumn(column);
    }

    private DbBundleMapping mapping() {
        if (dbBundle.getDbBundleMappings().isEmpty()) {
            dbBundle.addDbBundleMapping(new DbBundleMapping());
        }
        return dbBundle.getDbBundleMappings().get(0);
    }
}
