// Stand-in for the Java Card API (javacard.security.DESKey).
package javacard.security;

/**
 * A DES or triple-DES key.
 */
public interface DESKey extends SecretKey {

    void setKey(byte[] keyData, short kOff);

    byte getKey(byte[] keyData, short kOff);
}
