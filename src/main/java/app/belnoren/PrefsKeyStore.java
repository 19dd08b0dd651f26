/*
 * Gives KeyCipher an AesCbcCipher whose key lives in the preferences. The first getKey call makes
 * a random key and stores it as hex, later calls read it back, and reset deletes it so the next
 * call makes a new one.
 */
package app.belnoren;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * The {@link DataCipher} used from API 23: a random AES key kept in the given preferences, with
 * the encryption of {@link KeyCipher}. The key is kept under the entry whose presence
 * {@link SharedPrefsKeyStore} checks to choose this store.
 */
public class PrefsKeyStore extends KeyCipher {

    /**
     * The entry name comes from StringDecryptor and is not written out in clear.
     */
    private static final String KEY_ENTRY = StringDecryptor.decodeTriple("", (char) 86, (char) 230, (char) 1);

    public PrefsKeyStore(final SharedPreferences preferences) {
        super(new AesCbcCipher() {
            @Override
            public byte[] getKey() {
                String key = preferences.getString(KEY_ENTRY, null);
                if (key == null) {
                    // BLOCK_SIZE random bytes become the key, so the key length equals the
                    // cipher's block size.
                    key = HexUtils.toHex(AeadCrypto.randomBytes(BLOCK_SIZE));
                    // commit writes synchronously, so the key is stored before it is first used;
                    // data encrypted under it cannot be decrypted once reset removes the entry.
                    preferences.edit().putString(KEY_ENTRY, key).commit();
                }
                return HexUtils.toBytes(key);
            }

            @Override
            public void reset() {
                preferences.edit().remove(KEY_ENTRY).commit();
            }
        });
    }
}
