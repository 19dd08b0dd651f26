/*
 * encrypt turns bytes and a key alias into a CredentialBlob, and decrypt takes such a blob back to
 * bytes; both report failure as ApiException.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * The operations of a key that encrypts stored credentials.
 */
public interface CryptoOperations {

    CredentialBlob encrypt(byte[] data, String alias) throws ApiException;

    byte[] decrypt(CredentialBlob blob) throws ApiException;

    String findValue(String keyName);

    void release();

    boolean isLocked();
}
