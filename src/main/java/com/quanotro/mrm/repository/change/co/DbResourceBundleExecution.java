/*
 * Base for executions that edit the repository's database resource bundle configuration.
 * validateDbBundle checks a bundle's name and hub object, and validateMapping checks the mapped
 * columns against a given hub object. Both record ChangeErrors tagged with the addDbResourceBundle
 * action and return false on failure. Unlike the composite-object executions, these return false
 * from isToResetCompositeObjectsXSD.
 */
package com.quanotro.mrm.repository.change.co;

import com.google.common.base.Optional;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COLookup;
import com.quanotro.mrm.repository.beans.schema.DbBundle;
import com.quanotro.mrm.repository.beans.schema.DbBundleConfig;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.change.BasicChange;
import com.quanotro.mrm.repository.change.XMLUpsertExecution;
import com.quanotro.mrm.repository.introspection.DbResourceBundleProxy;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;
import com.quanotro.mrm.repository.util.COUtil;

import org.apache.commons.lang.StringUtils;

public abstract class DbResourceBundleExecution<T extends BasicChange> extends XMLUpsertExecution<T, DbBundleConfig> {

    @Override
    protected DbBundleConfig getConfig(final ExecutionContext context, final T change) {
        return context.getRepository().getDbBundleConfig();
    }

    /**
     * The bundle name must resolve to a node of the CO configuration that is a COLookup, or whose
     * root object is one. If the repository has no CO configuration, the check fails with
     * invalidName. Only after that is the hub object resolved; a missing hub object fails with the
     * bundle name and the hub object name as parameters.
     */
    protected boolean validateDbBundle(final ExecutionContext context, final DbResourceBundleProxy proxy) {
        final DbBundle dbBundle = proxy.getDbBundle();
        final String bundleName = dbBundle.getName();
        final COConfig coConfig = context.getRepository().getCOConfig();
        boolean lookupOrDependentLookup = false;
        if (coConfig != null) {
            final XmlObject<?, ?> xmlObject = COUtil.getNode(coConfig, bundleName);
            final XmlObject<?, ?> rootXmlObject = xmlObject != null ? COUtil.getRootXmlObject(xmlObject) : null;

            // instanceof on null is false, so a name that resolves to no node leaves the flag
            // false.
            lookupOrDependentLookup = xmlObject instanceof COLookup || rootXmlObject instanceof COLookup; 
        }

        if (!lookupOrDependentLookup) {
            final ChangeError error = context.createError("invalidName");
            error.setActionId("addDbResourceBundle");
            error.getParameters().add(bundleName);
            return false;
        }

        final MrmBaseObject bo = dbBundle.findHubObject(context.getRepository());
        if (bo == null) {
            final ChangeError error = context.createError("invalidHubObjectName");
            error.setActionId("addDbResourceBundle");
            error.getParameters().add(bundleName);
            error.getParameters().add(dbBundle.getHubObject());
            return false;
        }

        return true;
    }

    /**
     * The mapping is valid only when no column check produced an error.
     */
    protected boolean validateMapping(final ExecutionContext context, final DbBundleMapping mapping, final MrmBaseObject bo) {
        return !validateColumns(context, mapping, bo).isPresent();
    }

    @Override
    public boolean isToResetCompositeObjectsXSD() {
        return false;
    }

    /**
     * Optional.or returns the first present value, but all four checkField calls are arguments, so
     * they all run before any or is applied. Every bad column therefore builds its own error
     * through the context. Only the key column error is returned, or failing that, the first error
     * among the later columns.
     */
    private Optional<ChangeError> validateColumns(final ExecutionContext context, final DbBundleMapping mapping, final MrmBaseObject bo) {
        return checkField(context, bo, mapping.getKeyColumn())
                .or(checkField(context, bo, mapping.getCountryColumn(), "countryColumn"))
                .or(checkField(context, bo, mapping.getLanguageColumn(), "languageColumn"))
                .or(checkField(context, bo, mapping.getValueColumn(), "valueColumn"));
    }

    private Optional<ChangeError> checkField(final ExecutionContext context, final MrmBaseObject bo, final String keyColumn) {
        return checkField(context, bo, keyColumn, "keyColumn");
    }

    /**
     * A column passes only if it is non-blank and is found on the hub object. Example: a blank
     * country column yields invalidHubObjectColumnName with the parameters "countryColumn" and the
     * blank value.
     */
    private Optional<ChangeError> checkField(final ExecutionContext context, final MrmBaseObject bo, final String column, final String fieldName) {
        if (!StringUtils.isBlank(column) && bo.findColumnByName(column) != null) {
            return Optional.absent();
        }

        return Optional.of(buildError("invalidHubObjectColumnName", "addDbResourceBundle", context, fieldName, column));
    }

    /**
     * Sets the action id first, then appends the parameters in the order given.
     */
    private ChangeError buildError(final String id, final String actionId, final ExecutionContext context, final String... params) {
        final ChangeError error = context.createError(id);
        error.setActionId(actionId);

        for (String param : params) {
            error.getParameters().add(param);
        }

        return error;
    }
}
