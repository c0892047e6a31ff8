package com.quanotro.mrm.repository.runtime.changes;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * What the executions of a change list work on: the repository, and, unless the list runs in
 * simulation mode, the data access manager that writes the ORS. It collects the errors the
 * executions find, each tagged with the change being run.
 */
public class ExecutionContext {

    private final ConnectionData connectionData;

    private final MrmRepository repository;

    private final DataAccessManager dam;

    private final boolean applyToDatabase;

    private final List<ChangeError> errors = new ArrayList<>();

    private Change currentChange;

    private int currentIndex = -1;

    /**
     * @param dam the manager that writes the ORS; null in simulation mode
     */
    public ExecutionContext(ConnectionData connectionData, MrmRepository repository, DataAccessManager dam) {
        this.connectionData = connectionData;
        this.repository = repository;
        this.dam = dam;
        this.applyToDatabase = dam != null;
    }

    public ConnectionData getConnectionData() {
        return connectionData;
    }

    public MrmRepository getRepository() {
        return repository;
    }

    public DataAccessManager getDam() {
        return dam;
    }

    /**
     * @return false in simulation mode, where changes go to the in-memory repository only
     */
    public boolean isApplyToDatabase() {
        return applyToDatabase;
    }

    /**
     * Makes the change the one that new errors are found on.
     */
    public void setCurrentChange(Change change, int index) {
        this.currentChange = change;
        this.currentIndex = index;
    }

    /**
     * @return a new error of the id, recorded on the current change; the caller adds its
     *         parameters
     */
    public ChangeError createError(String errorId) {
        ChangeError error = new ChangeError(errorId);
        if (currentChange != null) {
            error.setSourceActionId(currentChange.getChangeId());
        }
        error.setSourceActionIndex(currentIndex);
        errors.add(error);
        return error;
    }

    /**
     * @return the errors found so far, in the order they were found
     */
    public List<ChangeError> getErrors() {
        return errors;
    }
}
