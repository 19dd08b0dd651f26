// Stand-in for the Java Card API (javacard.security.PublicKey).
package javacard.security;

/**
 * The public half of a key pair.
 */
public interface PublicKey extends Key {
}
