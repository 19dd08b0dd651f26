/*
 * Exercises the storage ciphers: AES-CBC with ciphertext stealing, the AEAD helper, KeyCipher
 * sealing of raw secrets and chunk arrays, the error events KeyCipher logs through the installed
 * MobileKeys instance, and the copying rules of KeyMaterial and KeyBlock salts. Inputs come from a
 * fixed byte pattern, so every run sees the same plaintext, and failures are checked by their
 * InternalErrorCode.
 */
package app.belnoren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CipherTest {

    /**
     * Byte i is i*7+1 truncated to a byte, so bytes(3) is {1, 8, 15} and bytes(2) is {1, 8}.
     */
    static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7 + 1);
        }
        return data;
    }

    /**
     * Asserts that the call throws ApiException with exactly this code, and returns the exception
     * so callers can inspect its cause.
     */
    static ApiException fails(InternalErrorCode code, Runnable call) {
        ApiException e = assertThrows(ApiException.class, call::run);
        assertEquals(code, e.getErrorCode());
        return e;
    }

    @Test
    public void aesCbcStealsCiphertextForAlignedAndUnalignedLengths() {
        AesCbcCipher cipher = new EmptyKeyBlock();
        // 32 is two whole blocks, while 37 and 17 end mid-block, so the stealing path must still
        // return exactly length bytes.
        for (int length : new int[] {32, 37, 17}) {
            byte[] plain = bytes(length);
            byte[] encrypted = cipher.encrypt(plain);
            assertEquals(length, encrypted.length);
            assertFalse(Arrays.equals(plain, encrypted));
            assertArrayEquals(plain, cipher.decrypt(encrypted));
        }
    }

    @Test
    public void theFixedTableIsRefusedAsKey() {
        // Both the raw cipher and a KeyCipher wrapped around it must refuse a key equal to
        // FIXED_TABLE with SecurityException.
        AesCbcCipher fixed = new AesCbcCipher() {
            public byte[] getKey() {
                return FIXED_TABLE.clone();
            }

            public void reset() {
            }
        };
        assertThrows(SecurityException.class, () -> fixed.encrypt(bytes(16)));
        assertThrows(SecurityException.class, () -> new KeyCipher(fixed).encrypt(bytes(4), null));
    }

    @Test
    public void aeadRoundTripAndTamperedCipherTextRefused() {
        byte[] key = AeadCrypto.randomBytes(16);
        byte[] iv = AeadCrypto.randomBytes(16);
        byte[] encrypted = AeadCrypto.encrypt(bytes(40), key, iv);
        assertArrayEquals(bytes(40), AeadCrypto.decrypt(encrypted, key, iv));
        // Flipping one bit of byte 3 must make decryption fail as DATA_STORAGE_DECRYPTION_FAILED
        // rather than return altered plaintext.
        encrypted[3] ^= 1;
        fails(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, () -> AeadCrypto.decrypt(encrypted, key, iv));
    }

    @Test
    public void keyCipherRawSecretThroughItsStoredStrings() {
        KeyCipher cipher = new KeyCipher(new EmptyKeyBlock());
        CredentialBlob sealed = cipher.encrypt(bytes(20), null);
        // Rebuilds the blob from only its two stored parts, both marked Encoding.SECOND, showing
        // that they are enough to recover the 20 bytes.
        CredentialBlob stored = new CredentialBlob(sealed.getFirst(), CredentialBlob.Encoding.SECOND,
                sealed.getSecond(), CredentialBlob.Encoding.SECOND, null);
        assertArrayEquals(bytes(20), cipher.decrypt(stored));
    }

    @Test
    public void chunksFailByTheHiddenCharsetAndPostCipherErrors() {
        KeyCipher cipher = new KeyCipher(new EmptyKeyBlock());
        byte[][] chunks = {bytes(3), bytes(5)};
        // No MobileKeys instance is installed yet, so this failure cannot reach the event list;
        // only the three calls inside the try are logged.
        fails(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, () -> cipher.encryptData(chunks, null));
        List<Event> events = new ArrayList<>();
        // The event logger is the only non-null collaborator, and it collects every Event into the
        // list.
        MobileKeysImpl mobileKeys = new MobileKeysImpl(null, null, null, null, new EventLogger() {
            public void onEvent(Event event) {
                events.add(event);
            }
        }, null, null, null, null, null, null);
        // The installed instance is what KeyCipher reports cipher errors to; the finally block
        // uninstalls it so later tests do not see it.
        MobileKeysApi.getInstance().initialize(() -> mobileKeys);
        try {
            ApiException e = fails(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED,
                    () -> cipher.encryptData(chunks, null));
            assertTrue(e.getCause() instanceof UnsupportedEncodingException);
            // A freshly sealed 9-byte blob still fails in decryptData with the same charset cause,
            // before any tampering.
            CredentialBlob sealed = cipher.encrypt(bytes(9), null);
            e = fails(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, () -> cipher.decryptData(sealed));
            assertTrue(e.getCause() instanceof UnsupportedEncodingException);
            // Flipping a ciphertext bit gives the third logged failure, whose type is checked as
            // CIPHER_ERROR below.
            sealed.getCiphertext()[0] ^= 1;
            fails(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, () -> cipher.decryptData(sealed));
        } finally {
            MobileKeysApi.getInstance().initialize(null);
        }
        // The events follow call order: the encryptData failure, then the two decryptData
        // failures.
        assertEquals(3, events.size());
        assertEquals("[{Error type=ENCRYPTION_ERROR}, {Error type=DECRYPTION_ERROR}, {Error type=DECRYPTION_ERROR}]",
                Arrays.toString(events.stream().map(Event::getProperties).toArray()));
        assertEquals(Event.EventType.CIPHER_ERROR, events.get(2).getType());
    }

    @Test
    public void keyMaterialCopiesAndKeyBlockSalt() {
        byte[][] parts = {bytes(2)};
        // The stored parts are independent of the caller's array and of what getKeyParts returns,
        // because changing either afterwards leaves {1, 8} intact.
        KeyMaterial material = new KeyMaterial(parts, bytes(1));
        parts[0][0] = 9;
        material.getKeyParts()[0][1] = 9;
        assertArrayEquals(bytes(2), material.getKeyParts()[0]);
        assertTrue(material.hasKeyParts() && material.hasSecret());
        KeyMaterial empty = KeyMaterial.createEmpty();
        assertFalse(empty.hasKeyParts() || empty.hasSecret());
        // getSaltBytes(false) ends with the two given bytes {1, 8}; getSaltBytes(true) keeps the
        // same prefix but has 0x1F, 0x40 in those two positions.
        KeyBlock block = new KeyBlock(bytes(2));
        byte[] plainSalt = block.getSaltBytes(false);
        int saltLength = plainSalt.length - 2;
        assertArrayEquals(bytes(2), Arrays.copyOfRange(plainSalt, saltLength, plainSalt.length));
        byte[] withLength = block.getSaltBytes(true);
        assertArrayEquals(Arrays.copyOf(plainSalt, saltLength), Arrays.copyOf(withLength, saltLength));
        assertArrayEquals(new byte[] {0x1F, 0x40}, Arrays.copyOfRange(withLength, saltLength, saltLength + 2));
    }
}
