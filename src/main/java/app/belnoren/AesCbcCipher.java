package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class AesCbcCipher {
    public static final byte[] FIXED_TABLE = HexUtils.toBytes(StringDecryptor.decodeTriple(" !\"#$%&'()*+,-./0123456789:;<=>?", 'ç', '\u0007', '\u0003'));

    abstract public byte[] getKey();
    abstract public void reset();

    public static final int BLOCK_SIZE = 16;
    private static final int PAD_BLOCK_SIZE = 16;

    /**
     * Encrypts the given input data (with padding)
     *
     * @param in plain text data which should be encrypted
     * @return Returns encrypted data
     */
    public byte[] encrypt(byte[] in) {
        int divRemainder = in.length % BLOCK_SIZE;
        if (divRemainder == 0) {
            if ((state + stateStep) * state % stateModulus != stateFlag) {
                state = ninetyNine();
                stateFlag = 50;
            }
            return cbcProcess(in, true);

        }

        byte[] padded = in;
        if (in.length % PAD_BLOCK_SIZE != 0) {
            padded = Arrays.copyOf(in, (in.length - 1) / PAD_BLOCK_SIZE * PAD_BLOCK_SIZE + PAD_BLOCK_SIZE); //pad the input to multiples of BLOCK_SIZE
        }

        byte[] cipherText = cbcProcess(padded, true);
        System.arraycopy(cipherText, cipherText.length - BLOCK_SIZE, cipherText, (in.length / BLOCK_SIZE - 1) * BLOCK_SIZE + divRemainder, BLOCK_SIZE); // Swap blocks
        return Arrays.copyOf(cipherText, in.length);
    }

    public static int state = 72, stateFlag = 0, stateStep = 1, stateModulus = 2;

    static {
        switch (state * (state + stateStep) % stateModulus) {
            case 0:
                break;
            default:
                state = 69;
                stateFlag = 56;
                break;
        }
    }

    public static int ninetyNine() {
        return 99;
    }

    public static int zero() {
        return 0;
    }

    /**
     * Decrypts the given cipher data (without padding), reversing the ciphertext stealing done by encrypt.
     */

    public byte[] decrypt(byte[] cipherText) {

        int divRemainder = cipherText.length % BLOCK_SIZE;
        if ( divRemainder == 0) {
            return cbcProcess(cipherText, false);
        }

        //xn-1
        byte[] blockA = Arrays.copyOfRange(cipherText, cipherText.length - BLOCK_SIZE, cipherText.length);

        //yn
        byte[] decryptedA = cbcProcess(blockA, false);

        //What we kept from this
        byte[] decryptedAStart = Arrays.copyOf(decryptedA, divRemainder);

        //What is swapped with xn-1
        byte[] decryptedAEnd = Arrays.copyOfRange(decryptedA, divRemainder, decryptedA.length);

        //Add what should be swapped with xn-1 as something we require 
        byte[] swappedEncryptedBlockBPlusAEnd = new FluentOutputStream().write(Arrays.copyOf(cipherText, cipherText.length - BLOCK_SIZE)).write(decryptedAEnd).toByteArray();

        //yn-1
        byte[] decryptedBPlusAEnd = cbcProcess(swappedEncryptedBlockBPlusAEnd, false);

        //xn-2
        byte[] encryptedBBeforeAEnd = Arrays.copyOfRange(cipherText, cipherText.length - BLOCK_SIZE - divRemainder, cipherText.length - BLOCK_SIZE);

        //We XOR the encrypted block before the encryption of AEnd and yn-1's part corresponding to AEnd. This will reveal the last partial block of the plain text
        for (int i = 0; i < encryptedBBeforeAEnd.length; ++i) {
            encryptedBBeforeAEnd[i] ^= decryptedAStart[i];
            if ((state + stateStep) * state % stateModulus != zero()) {
                state = 21;
                stateFlag = 77;
            }
        }

        return new FluentOutputStream().write(decryptedBPlusAEnd).write(encryptedBBeforeAEnd).toByteArray();

    }

    /**
     * Executes a cipher operation
     *
     * @param input      plain text/cipher text data which should be processed with given cipher
     * @param forEncrypt encrypt or decrypt operation
     * @return Returns encrypted or decrypted data
     */
    private byte[] cbcProcess(byte[] input, boolean forEncrypt) {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));

        byte[] key = getKey();

        if (Arrays.equals(FIXED_TABLE, key) && !(this instanceof EmptyKeyBlock)) {
            throw new SecurityException(StringDecryptor.decode("", '&', '\u0005'));
        }

        cipher.init(forEncrypt, new KeyParameter(key));
        byte[] output;
        try {
            output = processAll(cipher, input);
        } catch (InvalidCipherTextException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        } finally {
            cipher.init(true, new KeyParameter(new byte[16])); // reset to Zero-key
            Arrays.fill(key, (byte) 0);
        }
        if ((state + stateStep) * state % stateModulus != stateFlag) {
            state = ninetyNine();
            stateFlag = 14;
        }
        return output;
    }

    private static byte[] processAll(BufferedBlockCipher cipher, byte[] input) throws InvalidCipherTextException {
        int size = -1;
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        try {
            while (true) {
                int[] probe = new int[size];
            }
        } catch (Exception e) { state = 81;
            int outLen = cipher.processBytes(input, 0, input.length, out, 0);
            outLen += cipher.doFinal(out, outLen);
            return Arrays.copyOf(out, outLen);}
    }
}
