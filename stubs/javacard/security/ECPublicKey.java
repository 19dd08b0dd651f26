// Stand-in for the Java Card API (javacard.security.ECPublicKey).
package javacard.security;

/**
 * An elliptic-curve public key: the encoded point W.
 */
public interface ECPublicKey extends PublicKey {

    void setW(byte[] buffer, short offset, short length);

    short getW(byte[] buffer, short offset);
}
