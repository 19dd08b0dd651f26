// Stand-in for the Java Card API (javacard.security.Key).
package javacard.security;

/**
 * A key object.
 */
public interface Key {

    /**
     * Java Card's Key also has getType and getSize.
     */
    boolean isInitialized();

    void clearKey();
}
