/*
 * Stores an elliptic-curve private scalar in a KeyBuffer, while AbstractEcKey handles the curve
 * data. The scalar arrives as raw bytes through setS or from Bouncy Castle ECPrivateKeyParameters.
 * toCipherParameters combines the scalar and the curve back into such parameters.
 */
package app.belnoren;

import javacard.security.CryptoException;
import javacard.security.ECPrivateKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

public class EcPrivateKeyImpl extends AbstractEcKey implements ECPrivateKey {

    public KeyBuffer keyBuffer = new KeyBuffer();

    public EcPrivateKeyImpl(byte keyBuilderAlg, short keyLength) {
        super(keyBuilderAlg, keyLength);
    }

    public EcPrivateKeyImpl(ECPrivateKeyParameters ecPrivateKeyParameters) {
        super(ecPrivateKeyParameters);
        loadParameters(ecPrivateKeyParameters);
    }

    @Override
    public void loadParameters(CipherParameters cipherParameters) {
        // The cast is unchecked, so any other CipherParameters type throws ClassCastException.
        ECPrivateKeyParameters privateKeyParameters = (ECPrivateKeyParameters) cipherParameters;
        keyBuffer.setBigInteger(privateKeyParameters.getD());
    }

    @Override
    public void setS(byte[] bytes, short offset, short length) throws CryptoException {
        keyBuffer.setBytesRange(bytes, offset, length);
    }

    @Override
    public short getS(byte[] bytes, short offset) throws CryptoException {
        return keyBuffer.copyTo(bytes, offset);
    }

    @Override
    public boolean isInitialized() {
        // Needs both the curve and the scalar, so a key holding only one of them reports false.
        return isCurveLoaded() && keyBuffer.isLoaded();
    }

    @Override
    public void clearKey() {
        super.clearKey();
        keyBuffer.clear();
    }

    @Override
    public CipherParameters  toCipherParameters() {
        if (!isInitialized()) {
            // throwIt raises the exception, so the return below only runs for an initialized key.
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return new ECPrivateKeyParameters(keyBuffer.getBigInteger(), getDomainParameters());
    }
}
