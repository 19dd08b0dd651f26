// Stand-in for the Java Card API (javacard.security.DSAPrivateKey).
package javacard.security;

/**
 * A DSA private key: the secret X.
 */
public interface DSAPrivateKey extends PrivateKey {

    void setX(byte[] buffer, short offset, short length);

    short getX(byte[] buffer, short offset);
}
