package com.quanotro.mrm.repository.change;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.ForwardingConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.changes.ChangeList;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.change.co.AddCOHierarchyExecution;
import com.quanotro.mrm.repository.change.co.AddCOHierarchyRelationshipExecution;
import com.quanotro.mrm.repository.change.co.AddCOLookupExecution;
import com.quanotro.mrm.repository.change.co.AddCONetworkRelationshipExecution;
import com.quanotro.mrm.repository.change.co.AddCORootExecution;
import com.quanotro.mrm.repository.change.co.AddComponentInstanceExecution;
import com.quanotro.mrm.repository.change.co.AddDbResourceBundleExecution;
import com.quanotro.mrm.repository.change.co.DeleteCOHierarchyRelationshipExecution;
import com.quanotro.mrm.repository.change.co.DeleteCONetworkRelationshipExecution;
import com.quanotro.mrm.repository.change.co.DeleteComponentInstanceExecution;
import com.quanotro.mrm.repository.change.co.ModifyCOHierarchyExecution;
import com.quanotro.mrm.repository.change.co.ModifyCOHierarchyRelationshipExecution;
import com.quanotro.mrm.repository.change.co.ModifyComponentInstanceExecution;
import com.quanotro.mrm.repository.change.coview.AddViewRootExecution;
import com.quanotro.mrm.repository.change.coview.OrderViewChildExecution;
import com.quanotro.mrm.repository.change.coview.OrderViewFieldExecution;
import com.quanotro.mrm.repository.change.search.AddSearchableFieldExecution;
import com.quanotro.mrm.repository.change.search.AddSearchableRootExecution;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Applies a change list to a repository. Each change is validated against the repository as the
 * changes before it left it and, when valid, applied by the execution of its kind: to the
 * in-memory repository, and, unless the connection data is in simulation mode (its property
 * "simulationMode" is true), to the ORS as well. The ORS writes of one run share one transaction,
 * committed only when no change failed.
 */
public class ChangeListRunner {

    /**
     * The connection data property that keeps a run to the in-memory repository.
     */
    public static final String SIMULATION_MODE = "simulationMode";

    private static final Logger LOG = Logger.getLogger(ChangeListRunner.class);

    private static final List<ChangeExecution<?>> EXECUTIONS = Arrays.<ChangeExecution<?>>asList(
            new AddCORootExecution(), new AddCOLookupExecution(), new AddCOHierarchyExecution(),
            new ModifyCOHierarchyExecution(), new AddCOHierarchyRelationshipExecution(),
            new ModifyCOHierarchyRelationshipExecution(), new DeleteCOHierarchyRelationshipExecution(),
            new AddCONetworkRelationshipExecution(), new DeleteCONetworkRelationshipExecution(),
            new AddComponentInstanceExecution(), new ModifyComponentInstanceExecution(),
            new DeleteComponentInstanceExecution(), new AddDbResourceBundleExecution(),
            new AddViewRootExecution(), new OrderViewChildExecution(), new OrderViewFieldExecution(),
            new AddSearchableRootExecution(), new AddSearchableFieldExecution());

    private static final Map<String, ChangeExecution<?>> EXECUTION_BY_CHANGE_ID = new HashMap<>();

    private static final Map<String, Class<? extends Change>> CHANGE_CLASS_BY_CHANGE_ID = new HashMap<>();

    static {
        for (ChangeExecution<?> execution : EXECUTIONS) {
            EXECUTION_BY_CHANGE_ID.put(execution.getChangeId(), execution);
            Class<? extends Change> changeClass = changeClassOf(execution.getClass());
            CHANGE_CLASS_BY_CHANGE_ID.put(execution.getChangeId(), changeClass);
        }
        for (Class<?> cls : ChangeListSorter.g_classes) {
            String name = cls.getSimpleName();
            CHANGE_CLASS_BY_CHANGE_ID.putIfAbsent(Character.toLowerCase(name.charAt(0)) + name.substring(1),
                    cls.asSubclass(Change.class));
        }
    }

    /**
     * Sorts the list's changes with ChangeListSorter, then validates and applies them, stopping at
     * the first change that fails.
     */
    public ExecutionResult applyChangeList(ConnectionData connectionData, MrmRepository repository, ChangeList changeList) {
        ChangeListSorter.sort(changeList);
        return validateChangeList(connectionData, repository, changeList.getChanges(), true);
    }

    /**
     * Validates and applies the changes in their order.
     *
     * @param stopOnError true to stop at the first change that fails; false to go on with the
     *        next ones and collect every error
     */
    public ExecutionResult validateChangeList(ConnectionData connectionData, MrmRepository repository,
            List<Change> changes, boolean stopOnError) {
        ConnectionDataWrapper wrapper = isSimulationMode(connectionData) ? null : new ConnectionDataWrapper(connectionData);
        ExecutionContext context = new ExecutionContext(wrapper != null ? wrapper : connectionData, repository,
                wrapper != null ? new DataAccessManager(wrapper) : null);
        boolean resetXsd = false;
        try {
            for (int i = 0; i < changes.size(); i++) {
                Change change = changes.get(i);
                context.setCurrentChange(change, i);
                boolean ok = run(context, change);
                if (ok) {
                    resetXsd |= EXECUTION_BY_CHANGE_ID.get(change.getChangeId()).isToResetCompositeObjectsXSD();
                } else if (stopOnError) {
                    break;
                }
            }
        } finally {
            if (wrapper != null) {
                String failure = wrapper.end(context.getErrors().isEmpty());
                if (failure != null) {
                    context.createError("change.list.transaction.failed").getParameters().add(failure);
                }
            }
        }
        return new ExecutionResult(context.getErrors(), resetXsd);
    }

    private static boolean run(ExecutionContext context, Change change) {
        ChangeExecution<?> execution = EXECUTION_BY_CHANGE_ID.get(change.getChangeId());
        if (execution == null) {
            context.createError("change.not.supported").getParameters().add(change.getChangeId());
            return false;
        }
        try {
            return execution.validate(context, change) && execution.apply(context, change);
        } catch (Exception e) {
            LOG.error("Change " + change.getChangeId() + " failed", e);
            ChangeError error = context.createError("change.unexpected.exception");
            error.getParameters().add(change instanceof BasicChange ? ((BasicChange) change).getId() : change.getChangeId());
            error.getParameters().add(String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * @return true when the connection data's property "simulationMode" is true
     */
    public static boolean isSimulationMode(ConnectionData connectionData) {
        return connectionData instanceof AbstractConnectionData
                && Boolean.TRUE.equals(((AbstractConnectionData) connectionData).getProperty(SIMULATION_MODE));
    }

    /**
     * @return the class of the changes of the change id, or null when no change has it
     */
    public static Class<? extends Change> getChangeClass(String changeId) {
        return CHANGE_CLASS_BY_CHANGE_ID.get(changeId);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Change> changeClassOf(Class<?> executionClass) {
        for (Class<?> cls = executionClass; cls != null; cls = cls.getSuperclass()) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<? extends Change>) argument;
                }
            }
        }
        return null;
    }

    /**
     * The connection data of a change list run that writes the ORS: every connection it hands out
     * is the one connection of the run, in a transaction of its own, which the runner commits or
     * rolls back at the end. Closing a handed-out connection leaves it open.
     */
    public static class ConnectionDataWrapper extends ForwardingConnectionData {

        private Connection connection;

        public ConnectionDataWrapper(ConnectionData connectionData) {
            super(connectionData);
        }

        /**
         * @return the run's connection; closing it leaves it open
         */
        @Override
        public synchronized Connection getDatabaseConnection() throws DataAccessException {
            if (connection == null) {
                connection = connectionData.getDatabaseConnection();
                try {
                    connection.setAutoCommit(false);
                } catch (SQLException e) {
                    throw new DataAccessException(e, "Cannot start the change list transaction");
                }
            }
            Connection shared = connection;
            InvocationHandler handler = (proxy, method, args) -> {
                if ("close".equals(method.getName()) && method.getParameterCount() == 0) {
                    return null;
                }
                try {
                    return method.invoke(shared, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            };
            return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                    new Class<?>[] { Connection.class }, handler);
        }

        /**
         * Leaves the run's connection open; the runner ends it.
         */
        @Override
        public void endDatabaseConnectionQuietly(Connection connection) {
            // the run owns the connection
        }

        /**
         * The run's connection is in a transaction that the runner ends.
         */
        @Override
        public void setUseDBTx(boolean useDBTx) {
            // the run owns the transaction
        }

        @Override
        public boolean isUseDBTx() {
            return true;
        }

        @Override
        public ConnectionData duplicate() {
            return new ConnectionDataWrapper(connectionData.duplicate());
        }

        /**
         * Commits or rolls back the run's transaction and closes its connection.
         *
         * @return null, or the text of the failure to commit
         */
        synchronized String end(boolean commit) {
            if (connection == null) {
                return null;
            }
            String failure = null;
            try {
                if (commit) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
            } catch (SQLException e) {
                LOG.error("Ending the change list transaction failed", e);
                failure = e.getMessage();
            } finally {
                try {
                    connection.close();
                } catch (SQLException e) {
                    LOG.error("Closing the change list connection failed", e);
                }
                connection = null;
            }
            return commit ? failure : null;
        }
    }
}
