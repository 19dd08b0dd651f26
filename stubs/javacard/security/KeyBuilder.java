// Stand-in for the Java Card API (javacard.security.KeyBuilder): the key type codes used here.
package javacard.security;

/**
 * Key type codes.
 */
public final class KeyBuilder {

    /**
     * No buildKey here, unlike Java Card's KeyBuilder.
     */
    public static final byte TYPE_DES = 3;
    public static final byte TYPE_DSA_PRIVATE = 8;
    public static final byte TYPE_AES = 15;

    private KeyBuilder() {
    }
}
