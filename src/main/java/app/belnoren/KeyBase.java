/*
 * An abstract Java Card Key that subclasses fill from Bouncy Castle parameters with loadParameters
 * and turn back into parameters with toCipherParameters, for use with Bouncy Castle engines.
 */
package app.belnoren;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.Key;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

/**
 * Base of the Java Card key objects: the key type and length, loaded from and turned into Bouncy
 * Castle parameters.
 */
public abstract class KeyBase implements Key {

    /**
     * Subclasses set both fields; this class neither reads nor checks them.
     */
    protected byte keyType;
    protected short keyLength;

    public abstract void loadParameters(CipherParameters parameters);

    /** Throws CryptoException UNINITIALIZED_KEY when the key is not initialized. */
    public abstract CipherParameters toCipherParameters() throws CryptoException;

    /**
     * Subclasses build these parameters around the random source they are given.
     */
    public abstract KeyGenerationParameters getKeyGenerationParameters(SecureRandom random);
}
