package com.valmeto.mdm.batchserver;

/**
 * The data of the batch request that the current thread runs, as a batch server receives it: the
 * requesting user's password, encrypted. This server runs no batch server, so a thread holds no
 * request data.
 */
public final class ThreadDataHolder {

    private static final ThreadLocal<ThreadDataHolder> HOLDERS = ThreadLocal.withInitial(ThreadDataHolder::new);

    private String encryptedPassword;

    private ThreadDataHolder() {
    }

    /**
     * @return the holder of the current thread
     */
    public static ThreadDataHolder getInstance() {
        return HOLDERS.get();
    }

    /**
     * @return the requesting user's encrypted password, or null
     */
    public String getEncryptedPassword() {
        return encryptedPassword;
    }
}
