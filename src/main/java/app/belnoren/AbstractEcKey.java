/*
 * Holds the elliptic curve of a key as Bouncy Castle domain parameters and builds key-generation
 * parameters from it. The type-and-length constructor leaves no curve, while the other takes the
 * curve from existing key parameters. isCurveLoaded reports whether a curve is held, and clearKey
 * returns to the no-curve state.
 */
package app.belnoren;

import java.security.SecureRandom;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;

/**
 * An elliptic-curve key: the curve, taken from Bouncy Castle parameters. Clearing the key drops it.
 */
public abstract class AbstractEcKey extends KeyBase {

    private ECDomainParameters domainParameters;

    public AbstractEcKey(byte keyType, short keyLength) {
        this.keyType = keyType;
        this.keyLength = keyLength;
    }

    public AbstractEcKey(ECKeyParameters parameters) {
        domainParameters = parameters.getParameters();
    }

    public boolean isCurveLoaded() {
        return domainParameters != null;
    }

    public ECDomainParameters getDomainParameters() {
        return domainParameters;
    }

    @Override
    public void clearKey() {
        domainParameters = null;
    }

    @Override
    public KeyGenerationParameters getKeyGenerationParameters(SecureRandom random) {
        // Uses whatever curve is held at the moment of the call, together with the given random
        // source.
        return new ECKeyGenerationParameters(domainParameters, random);
    }
}
