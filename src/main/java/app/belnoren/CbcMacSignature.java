/*
 * Implements the Java Card Signature contract for CBC-MAC by wrapping a BouncyCastle
 * CBCBlockCipherMac. The constructor fixes the output size and the padding from the algorithm
 * constant. Either init form then builds a fresh MAC around the key's block cipher and marks the
 * object usable. Data goes through optional update calls and ends in sign or verify, which both
 * finish the MAC and reset it so the next message starts over under the same key. getLength,
 * update, sign and verify each refuse to run until an init has succeeded.
 */
package app.belnoren;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class CbcMacSignature extends Signature {

    public byte algorithm;
    /**
     * Null until the first init and replaced by each later init, which is why every method that
     * uses it checks initialized first.
     */
    public Mac mac;
    /**
     * Null in the NOPAD and M1 modes; the instance chosen here is shared by every MAC that init
     * builds afterwards.
     */
    public BlockCipherPadding padding;
    public boolean initialized;
    /**
     * Output size in bits: 32, 64 or 128. CBCBlockCipherMac keeps the first macBits/8 bytes of the
     * last cipher block, and verify sizes its scratch array from the same value.
     */
    public short macBits;

    public CbcMacSignature(byte algorithm) {
        this.algorithm = algorithm;

        // Each case sets only size and padding. MAC4 yields 32 bits, MAC8 yields 64, and the AES
        // mode yields a full 128-bit block.
        switch (algorithm) {
            case ALG_DES_MAC4_NOPAD:
                macBits = 32;
                padding = null;
                break;

            case ALG_DES_MAC8_NOPAD:
                macBits = 64;
                padding = null;
                break;

            case ALG_DES_MAC4_ISO9797_M1: // zero padding, by the MAC itself and only of a partial block
                macBits = 32;
                padding = null;
                break;

            case ALG_DES_MAC8_ISO9797_M1: // zero padding, by the MAC itself and only of a partial block
                macBits = 64;
                padding = null;
                break;

            case ALG_DES_MAC4_ISO9797_M2: // ISO7816-4 padding
                macBits = 32;
                padding = new ISO7816d4Padding();
                break;

            case ALG_DES_MAC8_ISO9797_M2: // ISO7816-4 padding
                macBits = 64;
                padding = new ISO7816d4Padding();
                break;

            case ALG_DES_MAC4_PKCS5:
                macBits = 32;
                padding = new PKCS7Padding();
                break;

            case ALG_DES_MAC8_PKCS5:
                macBits = 64;
                padding = new PKCS7Padding();
                break;

            case ALG_AES_MAC_128_NOPAD:
                macBits = 128;
                padding = null;
                break;

            default:
                // Any other constant ends construction here with NO_SUCH_ALGORITHM, because
                // throwIt throws.
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                break;
        }
    }

    @Override
    public void init(Key theKey, byte theMode) throws CryptoException {
        if (theKey == null)
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);

        if (!theKey.isInitialized())
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);

        // getBlockCipher and toCipherParameters come from SymmetricKey, so any other Key type is
        // refused before a MAC is built.
        if (!(theKey instanceof SymmetricKey)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        SymmetricKey symmetricKey = (SymmetricKey) theKey;

        // theMode is not read, since CBC-MAC computes the same value for signing and verifying.
        // Building a new MAC on every init drops any data fed to the previous one.
        mac = new CBCBlockCipherMac(symmetricKey.getBlockCipher(), macBits, padding);
        mac.init(symmetricKey.toCipherParameters());

        initialized = true;
    }

    @Override
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        if (theKey == null)
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);

        if (!theKey.isInitialized())
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);

        if (!(theKey instanceof SymmetricKey)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // The IV must be one cipher block: 16 bytes for AES, 8 for DES. Other lengths are rejected
        // before the MAC is replaced.
        if (bLen != (algorithm == ALG_AES_MAC_128_NOPAD ? 16 : 8)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        SymmetricKey symmetricKey = (SymmetricKey) theKey;

        mac = new CBCBlockCipherMac(symmetricKey.getBlockCipher(), macBits, padding);
        // Wrapping the key parameters with the IV makes the chain start from those bytes instead
        // of a zero block.
        mac.init(new ParametersWithIV(symmetricKey.toCipherParameters(), bArray, bOff, bLen));

        initialized = true;
    }

    @Override
    public short getLength() throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        // getMacSize reports macBits/8, so the result is 4, 8 or 16 bytes.
        return (short) mac.getMacSize();
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public void update(byte[] in, short inOffset, short inLength) throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        // Only feeds the running MAC; output comes later from sign or verify.
        mac.update(in, inOffset, inLength);
    }

    @Override
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        // The two DES NOPAD modes demand whole 8-byte blocks. For example, an inLength of 20 gives
        // 20 % 8 = 4 and ends in ILLEGAL_USE, while 16 passes.
        if (algorithm == ALG_DES_MAC8_NOPAD || algorithm == ALG_DES_MAC4_NOPAD) {
            if (inLength % 8 != 0)
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }

        mac.update(inBuff, inOffset, inLength);
        // doFinal writes getLength() bytes at sigOffset, so sigBuff needs that much room; the
        // count it returns is this method's result.
        short len = (short) mac.doFinal(sigBuff, sigOffset);
        // Returns the chain to its starting state, the IV if one was given, so a following sign or
        // verify does not continue from this message.
        mac.reset();

        return len;
    }

    @Override
    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException {
        if (!initialized)
            CryptoException.throwIt(CryptoException.INVALID_INIT);

        if (algorithm == ALG_DES_MAC8_NOPAD || algorithm == ALG_DES_MAC4_NOPAD) {
            if (inLength % 8 != 0)
                CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }

        mac.update(inBuff, inOffset, inLength);

        // This scratch array holds the computed MAC and is cleared on card reset; for MAC4 it is 4
        // bytes.
        byte[] calculatedSignature = JCSystem.makeTransientByteArray((short) (macBits / 8), JCSystem.CLEAR_ON_RESET);
        mac.doFinal(calculatedSignature, 0);
        mac.reset();

        // arrayCompare yields 0 only when all macBits/8 bytes of sigBuff from sigOffset match the
        // computed MAC.
        return Util.arrayCompare(calculatedSignature, (short) 0, sigBuff, sigOffset, (short) calculatedSignature.length) == 0;
    }
}
