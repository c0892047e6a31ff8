package com.valmeto.mdm.cs.steps;

import java.util.Locale;

/**
 * The business entity service call the current thread runs: the request's name, its locale, and
 * what kind of run it is (a hierarchy task, a batch process, a server-side batch).
 */
public class BESContext {

    private static final ThreadLocal<BESContext> CONTEXT = new ThreadLocal<>();

    private final String requestName;

    private Locale locale;

    private boolean hierarchyTask;

    private boolean batchProcess;

    private boolean serverSideBatch;

    public BESContext(String requestName) {
        this.requestName = requestName;
    }

    public static void setContext(BESContext context) {
        CONTEXT.set(context);
    }

    /**
     * @return the context of the current thread, or null outside a business entity service call
     */
    public static BESContext getContext() {
        return CONTEXT.get();
    }

    public static void clearContext() {
        CONTEXT.remove();
    }

    public static boolean hasBESContext() {
        return CONTEXT.get() != null;
    }

    public static boolean isHierarchyTask() {
        return hasBESContext() && CONTEXT.get().hierarchyTask;
    }

    public static boolean isBatchProcess() {
        return hasBESContext() && CONTEXT.get().batchProcess;
    }

    public static boolean isServerSideBatch() {
        return hasBESContext() && CONTEXT.get().serverSideBatch;
    }

    public String getRequestName() {
        return requestName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setHierarchyTask(boolean hierarchyTask) {
        this.hierarchyTask = hierarchyTask;
    }

    public void setBatchProcess(boolean batchProcess) {
        this.batchProcess = batchProcess;
    }

    public void setServerSideBatch(boolean serverSideBatch) {
        this.serverSideBatch = serverSideBatch;
    }
}
