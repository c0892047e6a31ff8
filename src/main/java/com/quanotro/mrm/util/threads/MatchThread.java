package com.quanotro.mrm.util.threads;

import com.torsanor.util.AppProperties;
import com.quanotro.common.SipException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * A thread of the match and tokenize pipelines: it runs its work, keeps the failure that ended it,
 * and logs its status (and its timings when performance information is on) when it ends.
 */
public abstract class MatchThread extends Thread {

    private static final Logger LOG = Logger.getLogger(MatchThread.class);

    /** Whether the thread times its steps; the setting cmx.server.match.performance.info, on by default. */
    protected final boolean perfInfo = AppProperties.getInstance()
            .getBooleanProperty("cmx.server.match.performance.info", true);

    private volatile boolean failure;

    private volatile Throwable failureCause;

    @Override
    public void run() {
        try {
            realRun();
        } catch (Exception | Error e) {
            setFailureFlag(true, e);
        } finally {
            LOG.info(getName() + ": " + getStatusString() + (perfInfo ? getPerfString() : ""));
        }
    }

    /**
     * The thread's work.
     */
    public abstract void realRun() throws InterruptedException, SipException;

    protected abstract String getStatusString();

    protected abstract String getPerfString();

    /**
     * Records that the thread failed, with the cause when there is one.
     */
    public void setFailureFlag(boolean failed, Throwable cause) {
        if (failed && cause != null) {
            LOG.error(getName() + " failed", cause);
            if (failureCause == null) {
                failureCause = cause;
            }
        }
        failure = failed;
    }

    public boolean getFailureFlag() {
        return failure;
    }

    /**
     * @return the first cause of failure recorded, or null
     */
    public Throwable getFailureCause() {
        return failureCause;
    }

    /**
     * Stops the thread's work because the job fails or runs too long: interrupts the thread.
     */
    public void error_interrupt() {
        interrupt();
    }

    /**
     * Ends a connection of the thread, committing its work or rolling it back; null is ignored and
     * a failure is only logged.
     */
    protected void closeConnection(Connection connection, boolean commit) {
        if (connection == null) {
            return;
        }
        try {
            if (!connection.getAutoCommit()) {
                if (commit) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
            }
        } catch (SQLException e) {
            LOG.error(getName() + " could not close its connection", e);
        } finally {
            try {
                connection.close();
            } catch (SQLException e) {
                LOG.error(getName() + " could not close its connection", e);
            }
        }
    }
}
