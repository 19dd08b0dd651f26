// Stand-in for the Java Card API (javacard.security.Signature): the MAC algorithm codes and the
// signature operations.
package javacard.security;

/**
 * A signature or MAC engine.
 */
public abstract class Signature {

    public static final byte ALG_DES_MAC4_NOPAD = 1;
    public static final byte ALG_DES_MAC8_NOPAD = 2;
    public static final byte ALG_DES_MAC4_ISO9797_M1 = 3;
    public static final byte ALG_DES_MAC8_ISO9797_M1 = 4;
    public static final byte ALG_DES_MAC4_ISO9797_M2 = 5;
    public static final byte ALG_DES_MAC8_ISO9797_M2 = 6;
    public static final byte ALG_DES_MAC4_PKCS5 = 7;
    public static final byte ALG_DES_MAC8_PKCS5 = 8;
    public static final byte ALG_AES_MAC_128_NOPAD = 18;

    public static final byte MODE_SIGN = 1;
    public static final byte MODE_VERIFY = 2;

    /**
     * Unlike Java Card, this stub has no static getInstance(algorithm, externalAccess), so an
     * engine can come only from a subclass.
     */
    protected Signature() {
    }

    public abstract void init(Key theKey, byte theMode) throws CryptoException;

    public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException;

    public abstract short getLength() throws CryptoException;

    public abstract byte getAlgorithm();

    public abstract void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException;

    public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws CryptoException;

    public abstract boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException;
}
