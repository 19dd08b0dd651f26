// Stand-in for the Java Card API (javacard.security.PrivateKey).
package javacard.security;

/**
 * The private half of a key pair.
 */
public interface PrivateKey extends Key {
}
