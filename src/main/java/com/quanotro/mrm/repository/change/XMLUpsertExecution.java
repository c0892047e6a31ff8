package com.quanotro.mrm.repository.change;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.mrm.repository.beans.schema.XmlConfig;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * An execution of changes to an XML config: the change is made on the config's objects in the
 * repository, and the database step writes the whole config back into its row of
 * C_REPOS_CO_CS_CONFIG, inserting the row when the config has none yet.
 *
 * @param <T> the kind of change
 * @param <C> the config the changes edit
 */
public abstract class XMLUpsertExecution<T extends BasicChange, C extends XmlConfig<?>> extends ChangeExecution<T> {

    protected abstract C getConfig(ExecutionContext context, T change);

    @Override
    protected boolean applyToDatabase(ExecutionContext context, T change) {
        try {
            C config = getConfig(context, change);
            config.generateConfig();
            context.getDam().commit(config.getDataObject());
            return true;
        } catch (DataAccessException e) {
            registerUnexpectedException(context, change, e);
            return false;
        }
    }
}
