/*
 * Checks the emulated Java Card keys and signatures against Bouncy Castle and the JCE: DES and AES
 * CBC-MAC in every padding mode, the error reasons of misused MACs and keys, and EC and DSA keys
 * that must export their values and sign through Bouncy Castle signers. The expect helper is
 * shared with the other tests to assert a CardRuntimeException reason.
 */
package app.belnoren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import javacard.framework.CardRuntimeException;
import javacard.security.CryptoException;
import javacard.security.KeyBuilder;
import javacard.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

public class KeysTest {
    /**
     * Shared randomness for EC and DSA key generation, so those tests use fresh keys on each run.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Sixteen zero bytes make two DES blocks or one AES block, so the no-pad MACs need no padding.
     */
    private static final byte[] DATA = new byte[16];

    /**
     * Fails when the call returns normally and otherwise checks the CardRuntimeException reason;
     * other exception types propagate to the caller.
     */
    static void expect(int reason, Runnable call) {
        try {
            call.run();
            fail();
        } catch (CardRuntimeException e) {
            assertEquals(reason, e.getReason());
        }
    }

    /**
     * Keys are filled from the bytes 1 to 16; the 64-bit DES key matches the JCE reference built
     * from bytes 1 to 8 only.
     */
    static SymmetricKey key(byte type, int bits) {
        SymmetricKey key = new SymmetricKey(type, (short) bits);
        key.setKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, (short) 0);
        return key;
    }

    static byte[] sign(CbcMacSignature mac, byte[] data) {
        byte[] out = new byte[16];
        // sign returns the MAC length, which trims the 16-byte buffer to 4, 8 or 16 bytes.
        return Arrays.copyOf(out, mac.sign(data, (short) 0, (short) data.length, out, (short) 0));
    }

    /**
     * Reference CBC-MAC: encrypts DATA through the JCE with a zero IV and no padding, and keeps
     * only the last block.
     */
    static byte[] cbcLastBlock(String alg, byte[] key, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(alg + "/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(new byte[blockSize]));
        byte[] out = cipher.doFinal(DATA);
        return Arrays.copyOfRange(out, out.length - blockSize, out.length);
    }

    @Test
    public void desAndAesKeysComputeAndVerifyMacsInEachMode() throws Exception {
        SymmetricKey des = key(KeyBuilder.TYPE_DES, 64);
        byte[] desMac = cbcLastBlock("DES", new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 8);
        // Walks all eight DES MAC variants: odd algorithm numbers give 4-byte MACs and even ones
        // give 8-byte MACs.
        for (byte alg = Signature.ALG_DES_MAC4_NOPAD; alg <= Signature.ALG_DES_MAC8_PKCS5; alg++) {
            CbcMacSignature mac = new CbcMacSignature(alg);
            mac.init(des, Signature.MODE_SIGN);
            byte[] sig = sign(mac, DATA);
            assertEquals(alg % 2 == 1 ? 4 : 8, sig.length);
            // Only no-pad and ISO 9797 method 1 match the reference, since method 1 adds nothing
            // to 16 bytes while method 2 and PKCS5 append a padding block.
            if (alg <= Signature.ALG_DES_MAC8_ISO9797_M1) {
                assertArrayEquals(Arrays.copyOf(desMac, sig.length), sig);
            }
            assertTrue(mac.verify(DATA, (short) 0, (short) 16, sig, (short) 0, (short) sig.length));
            // Changing one MAC byte must make verify fail.
            sig[0]++;
            assertFalse(mac.verify(DATA, (short) 0, (short) 16, sig, (short) 0, (short) sig.length));
        }
        CbcMacSignature mac = new CbcMacSignature(Signature.ALG_DES_MAC8_NOPAD);
        // An IV with a nonzero first byte must change the DES MAC from the zero-IV reference.
        mac.init(des, Signature.MODE_SIGN, new byte[] {1, 0, 0, 0, 0, 0, 0, 0}, (short) 0, (short) 8);
        assertFalse(Arrays.equals(desMac, sign(mac, DATA)));

        SymmetricKey aes = key(KeyBuilder.TYPE_AES, 128);
        mac = new CbcMacSignature(Signature.ALG_AES_MAC_128_NOPAD);
        mac.init(aes, Signature.MODE_SIGN);
        assertEquals(16, mac.getLength());
        byte[] aesKey = new byte[16];
        // The AES key bytes are read back from the key object, so the reference uses exactly what
        // the MAC uses.
        aes.getKey(aesKey, (short) 0);
        assertArrayEquals(cbcLastBlock("AES", aesKey, 16), sign(mac, DATA));
        // An explicit 16-byte zero IV must give the same MAC as the default.
        mac.init(aes, Signature.MODE_SIGN, new byte[16], (short) 0, (short) 16);
        assertArrayEquals(cbcLastBlock("AES", aesKey, 16), sign(mac, DATA));
    }

    @Test
    public void macAndKeyErrors() {
        CbcMacSignature mac = new CbcMacSignature(Signature.ALG_DES_MAC8_NOPAD);
        // Before init, sign and getLength both fail with INVALID_INIT, and init with a key whose
        // value was never set fails with UNINITIALIZED_KEY.
        expect(CryptoException.INVALID_INIT, () -> mac.sign(DATA, (short) 0, (short) 8, new byte[8], (short) 0));
        expect(CryptoException.INVALID_INIT, mac::getLength);
        expect(CryptoException.UNINITIALIZED_KEY, () -> mac.init(new SymmetricKey(KeyBuilder.TYPE_DES, (short) 64), Signature.MODE_SIGN));
        SymmetricKey des = key(KeyBuilder.TYPE_DES, 64);
        // A 16-byte IV, twice the DES block size, is refused with ILLEGAL_VALUE.
        expect(CryptoException.ILLEGAL_VALUE, () -> mac.init(des, Signature.MODE_SIGN, new byte[16], (short) 0, (short) 16));
        mac.init(des, Signature.MODE_VERIFY);
        // With 5-byte inputs, which are not a whole DES block, both sign and verify give
        // ILLEGAL_USE here.
        expect(CryptoException.ILLEGAL_USE, () -> mac.sign(DATA, (short) 0, (short) 5, new byte[8], (short) 0));
        expect(CryptoException.ILLEGAL_USE, () -> mac.verify(DATA, (short) 0, (short) 5, new byte[8], (short) 0, (short) 8));
        // Algorithm number 9 lies outside the supported MAC algorithms and is refused at
        // construction.
        expect(CryptoException.NO_SUCH_ALGORITHM, () -> new CbcMacSignature((byte) 9));

        // A cleared key can neither be turned into cipher parameters nor be read back.
        des.clearKey();
        expect(CryptoException.UNINITIALIZED_KEY, des::toCipherParameters);
        expect(CryptoException.UNINITIALIZED_KEY, () -> des.getKey(new byte[8], (short) 0));
        KeyBuffer buffer = new KeyBuffer(BigInteger.valueOf(255));
        // copyTo at offset 1 of a two-byte array is refused with ILLEGAL_VALUE, and the buffer
        // still holds 255 afterwards.
        expect(CryptoException.ILLEGAL_VALUE, () -> buffer.copyTo(new byte[2], (short) 1));
        assertEquals(255, buffer.getBigInteger().intValue());
    }

    @Test
    public void ecKeysSignAndVerify() {
        X9ECParameters curve = CustomNamedCurves.getByName("secp256r1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        // secp256r1 domain parameters come from Bouncy Castle, and the generated pair is wrapped
        // in the library's key classes.
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN()), RANDOM));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECPrivateKeyParameters privateParameters = (ECPrivateKeyParameters) pair.getPrivate();
        EcPrivateKeyImpl privateKey = new EcPrivateKeyImpl(privateParameters);
        EcPublicKeyImpl publicKey = new EcPublicKeyImpl((ECPublicKeyParameters) pair.getPublic());
        byte[] s = new byte[32];
        // S is the 32-byte private scalar and W the 65-byte uncompressed point: 04 followed by the
        // 32-byte x and y.
        byte[] w = new byte[65];
        privateKey.getS(s, (short) 0);
        publicKey.getW(w, (short) 0);
        assertArrayEquals(BigIntegers.asUnsignedByteArray(32, privateParameters.getD()), s);
        assertArrayEquals(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false), w);

        ECDSASigner signer = new ECDSASigner();
        // toCipherParameters must give Bouncy Castle's ECDSA signer keys that produce and verify a
        // valid signature.
        signer.init(true, privateKey.toCipherParameters());
        BigInteger[] signature = signer.generateSignature(DATA);
        signer.init(false, publicKey.toCipherParameters());
        assertTrue(signer.verifySignature(DATA, signature[0], signature[1]));

        // After clearKey, both keys refuse conversion with UNINITIALIZED_KEY.
        privateKey.clearKey();
        publicKey.clearKey();
        expect(CryptoException.UNINITIALIZED_KEY, privateKey::toCipherParameters);
        expect(CryptoException.UNINITIALIZED_KEY, publicKey::toCipherParameters);
    }

    @Test
    public void dsaKeySignsAndVerifies() {
        DSAParametersGenerator parametersGenerator = new DSAParametersGenerator();
        // Uses 512-bit DSA parameters with certainty 20; getX below must match x as a 32-byte
        // unsigned big-endian value.
        parametersGenerator.init(512, 20, RANDOM);
        DSAKeyPairGenerator generator = new DSAKeyPairGenerator();
        generator.init(new DSAKeyGenerationParameters(RANDOM, parametersGenerator.generateParameters()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        DsaPrivateKeyImpl key = new DsaPrivateKeyImpl((DSAPrivateKeyParameters) pair.getPrivate());
        byte[] x = new byte[32];
        key.getX(x, (short) 0);
        assertArrayEquals(BigIntegers.asUnsignedByteArray(32, ((DSAPrivateKeyParameters) pair.getPrivate()).getX()), x);

        DSASigner signer = new DSASigner();
        signer.init(true, key.toCipherParameters());
        BigInteger[] signature = signer.generateSignature(DATA);
        // Verification uses Bouncy Castle's own public key, so the wrapped private key must sign
        // compatibly.
        signer.init(false, pair.getPublic());
        assertTrue(signer.verifySignature(DATA, signature[0], signature[1]));

        key.clearKey();
        expect(CryptoException.UNINITIALIZED_KEY, key::toCipherParameters);
        // A key built only from a bit size has no value yet and fails the same way as a cleared
        // key.
        expect(CryptoException.UNINITIALIZED_KEY, new DsaPrivateKeyImpl((short) 512)::toCipherParameters);
    }
}
