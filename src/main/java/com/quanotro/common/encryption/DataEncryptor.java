package com.quanotro.common.encryption;

/**
 * A customer's encryption of the data of chosen columns, which the hub loads as a plug-in.
 */
public interface DataEncryptor {

    /**
     * @return the plain text of the encrypted text
     */
    String decrypt(String encrypted) throws Exception;
}
