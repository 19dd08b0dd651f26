// Stand-in for the Java Card API (javacard.security.ECPrivateKey).
package javacard.security;

/**
 * An elliptic-curve private key: the secret S.
 */
public interface ECPrivateKey extends PrivateKey {

    void setS(byte[] buffer, short offset, short length);

    short getS(byte[] buffer, short offset);
}
