/*
 * Symmetric key implementing both the Java Card DES and AES key interfaces, with its bytes held in
 * a KeyBuffer whose memory kind follows the key type. Bytes enter through setKey, setKeyAt or
 * loadParameters and leave through getKey, or as a Bouncy Castle KeyParameter for cipher use.
 * getBlockCipher picks an engine from the same key type and length. toCipherParameters and
 * getBlockCipher throw UNINITIALIZED_KEY until the buffer is loaded.
 */
package app.belnoren;

import java.security.SecureRandom;

import javacard.framework.JCSystem;
import javacard.security.AESKey;
import javacard.security.CryptoException;
import javacard.security.DESKey;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class SymmetricKey extends KeyBase implements DESKey, AESKey {
    public KeyBuffer keyBuffer;

    public SymmetricKey(byte keyType, short keyLength) {
        this.keyLength = keyLength;
        this.keyType = keyType;
        // Types 1 and 13 get reset-transient memory, 2 and 14 deselect-transient, 3 and 15
        // persistent; any other type leaves keyBuffer null.
        switch (keyType) {
            case 1:
            case 13:
                keyBuffer = new KeyBuffer(JCSystem.MEMORY_TYPE_TRANSIENT_RESET);
                break;
            case 2:
            case 14:
                keyBuffer = new KeyBuffer(JCSystem.MEMORY_TYPE_TRANSIENT_DESELECT);
                break;
            case 3:
            case 15:
                keyBuffer = new KeyBuffer(JCSystem.MEMORY_TYPE_PERSISTENT);
                break;
        }
    }

    @Override
    public void clearKey() {
        keyBuffer.clear();
    }

    @Override
    public void setKey(byte[] keyData, short offset) throws
            CryptoException, NullPointerException, ArrayIndexOutOfBoundsException {
        // keyLength is in bits, so a 128-bit key copies 16 bytes and a 192-bit key copies 24 bytes
        // from offset.
        keyBuffer.setBytesRange(keyData, offset, (short)(keyLength / 8));
    }

    public void setKeyAt(byte[] keyData, short offset, short length) throws
            CryptoException, NullPointerException, ArrayIndexOutOfBoundsException {
        // Unlike setKey, the byte count comes from the caller rather than from keyLength.
        keyBuffer.setBytesRange(keyData, offset, length);
    }

    @Override
    public byte getKey(byte[] keyData, short offset) {
        return (byte)keyBuffer.copyTo(keyData, offset);
    }

    @Override
    public void loadParameters(CipherParameters parameters) {
        // The cast expects a KeyParameter; any other parameter type fails with ClassCastException.
        keyBuffer.setBytes(((KeyParameter)parameters).getKey());
    }

    @Override
    public CipherParameters toCipherParameters() throws CryptoException {
        if (!keyBuffer.isLoaded()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return new KeyParameter(keyBuffer.exportBytes(JCSystem.CLEAR_ON_RESET));
    }

    public BlockCipher getBlockCipher() throws CryptoException {
        if (!keyBuffer.isLoaded()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        BlockCipher blockCipher = null;
        switch (keyType) {
            case 1:
            case 2:
            case 3:
                // For types 1 to 3, a 64-bit key gives single DES and a 128- or 192-bit key gives
                // triple DES; any other length leaves blockCipher null.
                if (keyLength == 64) {
                    blockCipher = new DESEngine();
                }
                if (keyLength == 128 ||
                        keyLength == 192) {
                    blockCipher = new DESedeEngine();
                }
                break;
            case 13:
            case 14:
            case 15:
                // AES is chosen for these types whatever keyLength is.
                blockCipher = new AESEngine();
                break;
        }
        // Key types outside 1 to 3 and 13 to 15 reach this line with blockCipher still null.
        return blockCipher;
    }

    @Override
    public boolean isInitialized() {
        return keyBuffer.isLoaded();
    }

    @Override
    public KeyGenerationParameters getKeyGenerationParameters(SecureRandom random) {
        return null;
    }
}
