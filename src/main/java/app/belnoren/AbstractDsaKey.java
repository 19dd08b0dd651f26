/*
 * Holds DSA domain parameters P, Q and G in three key buffers and turns them into Bouncy Castle
 * parameters for cipher use and key generation. One constructor starts empty with a given key type
 * and length, and the other loads the buffers from existing Bouncy Castle key parameters. The key
 * counts as initialized only once all three buffers are loaded, and clearing empties all three.
 */
package app.belnoren;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.PrivateKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;

/**
 * A DSA key: the domain parameters P, Q and G.
 */
public abstract class AbstractDsaKey extends KeyBase {

    public KeyBuffer p;
    public KeyBuffer q;
    public KeyBuffer g;

    public AbstractDsaKey(byte keyType, short keyLength) {
        this.keyType = keyType;
        this.keyLength = keyLength;
        p = new KeyBuffer();
        q = new KeyBuffer();
        g = new KeyBuffer();
    }

    public AbstractDsaKey(DSAKeyParameters parameters) {
        p = new KeyBuffer(parameters.getParameters().getP());
        q = new KeyBuffer(parameters.getParameters().getQ());
        g = new KeyBuffer(parameters.getParameters().getG());
    }

    @Override
    public boolean isInitialized() {
        return p.isLoaded() && q.isLoaded() && g.isLoaded();
    }

    @Override
    public void clearKey() {
        p.clear();
        q.clear();
        g.clear();
    }

    /** The domain parameters as DSAKeyParameters. */
    @Override
    public CipherParameters toCipherParameters() throws CryptoException {
        // The private flag comes from whether the runtime object implements PrivateKey, so a
        // subclass without that interface yields a public parameter set.
        return new DSAKeyParameters(this instanceof PrivateKey, getDomainParameters());
    }

    @Override
    public KeyGenerationParameters getKeyGenerationParameters(SecureRandom random) {
        return new DSAKeyGenerationParameters(random, getDomainParameters());
    }

    private DSAParameters getDomainParameters() {
        // Built anew on every call from the buffers' current values, so later loads into p, q or g
        // are picked up.
        return new DSAParameters(p.getBigInteger(), q.getBigInteger(), g.getBigInteger());
    }
}
