// Stand-in for the Java Card API (javacard.security.SecretKey).
package javacard.security;

/**
 * A symmetric key.
 */
public interface SecretKey extends Key {
}
