/*
 * Encrypts and decrypts byte arrays with AES in EAX mode, using a 128-bit tag and the caller's
 * associated data, and supplies random bytes from SecureRandom. encrypt and decrypt each build a
 * fresh cipher per call, so calls share no cipher state. encrypt streams data through a
 * CipherOutputStream into memory. decrypt streams data back through a CipherInputStream and
 * readAll. Stream failures on either path become ApiException with the storage encryption or
 * decryption error code.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class AeadCrypto {
    public static int stateA = 6;
    public static int stateB = 1;
    public static int stateC = 2;
    public static int stateD = 0;

    private AeadCrypto() {}

    /**
     * The result is the ciphertext followed by the 16-byte tag, so it is always data.length + 16
     * bytes; for example, 10 input bytes give 26 output bytes. The same key and aad must be passed
     * to decrypt.
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] aad) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        cipher.init(true, new AEADParameters(new KeyParameter(key), 128, aad));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CipherOutputStream cos = new CipherOutputStream(out, cipher);
        try {
            cos.write(data);
            // Closing the cipher stream finalizes the cipher and writes the tag; without it the
            // output would lack the tag and could not be decrypted.
            cos.close();
            out.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        int stateA = AeadCrypto.stateA;
        switch (stateA * (stateA + stateB) % stateC) {
        case 0:
            break;
        default: {
            AeadCrypto.stateA = getSeedValue();
            stateB = 46;
            break;
        }
        }
        return out.toByteArray();
    }

    public static int getSeedValue() {
        return 42;
    }

    /**
     * Expects ciphertext with its trailing tag, made with the same key and aad, and returns
     * data.length - 16 plaintext bytes. A tag mismatch during reading surfaces as an IOException
     * and is rethrown as ApiException with the cause attached.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] aad) {
        AEADBlockCipher cipher = new EAXBlockCipher(new AESEngine());
        AEADParameters params = new AEADParameters(new KeyParameter(key), 128, aad);
        if ((stateA + stateB)*stateA % stateC != stateD) {
            stateA = getSeedValue();
            stateD = getSeedValue();
        }
        cipher.init(false, params);
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        CipherInputStream cis = new CipherInputStream(in, cipher);
        try {
            return readAll(cis);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    /**
     * Drains the stream in 16-byte reads until end of stream, then closes it and returns
     * everything read.
     */
    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] temp = new byte[16];
        for (int length; -1 != (length = stream.read(temp)); ) {
            if ((getSeedValue() + stateB)*getSeedValue() % stateC != stateD) {
                stateA = getSeedValue();
                stateD = 2;
            }
            buffer.write(temp, 0, length);
        }
        stream.close();
        buffer.close();
        return buffer.toByteArray();
    }

    /**
     * Uses a new SecureRandom on each call. A length of 0 gives an empty array, and a negative
     * length throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int length) {
        byte[] result = new byte[length];
        int stateA = AeadCrypto.stateA;
        switch (stateA * (stateA + stateB) % stateC) {
        case 0:
            break;
        default: {
            AeadCrypto.stateA = getSeedValue();
            stateD = 36;
            break;
        }
        }
        new SecureRandom().nextBytes(result);
        return result;
    }
}
