package com.quanotro.common.encryption;

/**
 * The data encryption of the hub: the customer's data encryptor and the columns it encrypts. This
 * server loads no encryption plug-in, so it has no data encryptor and no encrypted column.
 */
public final class EncryptionManager {

    private static final EncryptionManager INSTANCE = new EncryptionManager();

    private EncryptionManager() {
    }

    public static EncryptionManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the loaded data encryptor, or null when none is loaded
     */
    public DataEncryptor getDataEncryptor() {
        return null;
    }

    /**
     * @return whether the data encryptor encrypts the match column of the base object in the ORS
     */
    public boolean isMatchFieldEncrypted(String databaseId, String baseObjectName, String matchColumn) {
        return false;
    }
}
