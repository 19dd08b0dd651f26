/*
 * Holds an elliptic-curve public key: the point W as encoded bytes in a KeyBuffer, with the curve
 * kept by the parent class. W arrives from BouncyCastle parameters or through setW, and getW
 * returns it as raw bytes. toCipherParameters decodes it on the curve to rebuild BouncyCastle
 * parameters.
 */
package app.belnoren;

import javacard.framework.JCSystem;
import javacard.security.CryptoException;
import javacard.security.ECPublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

public class EcPublicKeyImpl extends AbstractEcKey implements ECPublicKey {

    public KeyBuffer pointData;

    public EcPublicKeyImpl(byte keyType, short keyLength) {
        super(keyType, keyLength);
        this.pointData = new KeyBuffer();
    }

    public EcPublicKeyImpl(ECPublicKeyParameters keyParams) {
        super(keyParams);
        this.pointData = new KeyBuffer();
        loadParameters(keyParams);
    }

    @Override
    public void loadParameters(CipherParameters key) {
        ECPublicKeyParameters ecPublicKeyParams = (ECPublicKeyParameters) key;
        // The buffer takes its length from this encoding when it is the first load, and later
        // loads reuse that size.
        this.pointData.setBytes(ecPublicKeyParams.getQ().getEncoded());
    }

    @Override
    public void setW(byte[] buffer, short offset, short length) throws CryptoException {
        this.pointData.setBytesRange(buffer, offset, length);
    }

    @Override
    public short getW(byte[] buffer, short offset) throws CryptoException {
        return this.pointData.copyTo(buffer, offset);
    }

    @Override
    public boolean isInitialized() {
        // Needs both a loaded curve and a loaded point before the key counts as usable.
        return (isCurveLoaded() && pointData.isLoaded());
    }

    @Override
    public void clearKey() {
        super.clearKey();
        this.pointData.clear();
    }

    @Override
    public CipherParameters toCipherParameters() {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        ECDomainParameters ecDomainParams = getDomainParameters();
        // The bytes are copied to a transient array cleared on reset, and decodePoint then parses
        // them on the key's curve. Bytes given to setW must therefore be a point encoding for that
        // curve.
        return new ECPublicKeyParameters(ecDomainParams.getCurve().decodePoint(this.pointData.exportBytes(JCSystem.CLEAR_ON_RESET)), ecDomainParams);
    }
}
