/*
 * Holds a DSA private key: the secret value X sits in a KeyBuffer, and the domain parameters come
 * from the parent class. X enters either from BouncyCastle parameters, stored as a fixed 32-byte
 * unsigned value, or as raw bytes through setX. It leaves either as raw bytes through getX or
 * paired with the parent's parameters in toCipherParameters.
 */
package app.belnoren;

import javacard.security.CryptoException;
import javacard.security.DSAPrivateKey;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;

public class DsaPrivateKeyImpl extends AbstractDsaKey implements DSAPrivateKey {

    public KeyBuffer keyData;
    public DsaPrivateKeyImpl(short keyLength) {
        super(KeyBuilder.TYPE_DSA_PRIVATE, keyLength);
        keyData = new KeyBuffer();
    }

    public DsaPrivateKeyImpl(DSAPrivateKeyParameters keyParams) {
        super(keyParams);
        keyData = new KeyBuffer();
        loadParameters(keyParams);
    }

    @Override
    public void loadParameters(CipherParameters key) {
        DSAPrivateKeyParameters dsaPrivateKeyParams = (DSAPrivateKeyParameters) key;
        keyData.setBigInteger(dsaPrivateKeyParams.getX());
    }

    @Override
    public void setX(byte[] buffer, short offset, short length) throws CryptoException {
        this.keyData.setBytesRange(buffer, offset, length);
    }

    @Override
    public short getX(byte[] keyData, short keyDataOffset) {
        // The parameter shadows the field, hence this.keyData; the result is the number of bytes
        // written, which is the full stored length.
        return this.keyData.copyTo(keyData, keyDataOffset);
    }

    @Override
    public boolean isInitialized() {
        // Both the parent's state and a loaded X are required, so setting X alone does not make
        // the key usable.
        return super.isInitialized() && this.keyData.isLoaded();
    }

    @Override
    public void clearKey() {
        super.clearKey();
        this.keyData.clear();
    }

    @Override
    public CipherParameters toCipherParameters() {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        // The domain parameters are taken from the parent's own cipher parameters and paired with
        // X read back as a BigInteger.
        return new DSAPrivateKeyParameters(
                this.keyData.getBigInteger(),
                ((DSAKeyParameters)super.toCipherParameters()).getParameters()
        );
    }

}
