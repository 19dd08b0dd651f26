/*
 * Moves stored credentials from one DataCipher to another. Two stored strings are decrypted with
 * the old cipher and re-encrypted with the new one under the stored alias, and the results and the
 * new checksum are written back to SharedPreferences. A second stored pair is moved the same way
 * when present. All writes go through one editor and are committed together, and then the old
 * cipher is released.
 */
package app.belnoren;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedKeyPersister {

    private static final Logger LOG = LoggerFactory.getLogger(SharedKeyPersister.class);

    /**
     * Public and mutable; with the values set here, the checks in the static block and in
     * persistKeys leave the flags unchanged.
     */
    public static int flagA = 0x62;

    public static int flagB = 0x1;

    public static int flagC = 0x2;

    static {

        // With flagA 0x62 (98): 98 * (98 + 1) = 9702, whose remainder modulo 2 is 0, so the branch
        // is skipped.
        if ( (flagA * (flagA + getSeedB())) % getSeedC() != 0x0) {

            flagA = getSeedA();
            flagB = getSeedA();

        }

    }

    private SharedKeyPersister() {
    }

    /**
     * Persists the keys from the old to the new master key.
     * @param oldKeyCipher The cipher using the old master key.
     * @param newKeyCipher The cipher using the new master key.
     * @param sharedPrefs  The shared preferences that contain the persisted data.
     * @return True if the keys were successfully committed to the shared preferences.
     */
    public static boolean persistKeys(
        final DataCipher oldKeyCipher,
        final DataCipher newKeyCipher,
        final SharedPreferences sharedPrefs) {
        // The two format arguments are the simple class names of the old and new ciphers.
        LOG.debug(StringDecryptor.decodeTriple("", (char)0xC4, (char)0x1f, (char)0x2), oldKeyCipher.getClass().getSimpleName(), newKeyCipher.getClass().getSimpleName());

        // Read before any write; the same key is later overwritten with the new checksum, and a
        // missing entry passes null as the alias.
        String alias = sharedPrefs.getString(StringDecryptor.decodeTriple("", (char)0x68, (char)0xfb, (char)0x3), null);

        // Both stored strings are read with Encoding.FIRST and written back with it; a missing
        // entry puts null into the blob.
        byte[][] chunks = oldKeyCipher.decryptData(new CredentialBlob(
            sharedPrefs.getString(StringDecryptor.decodeTriple("", (char)0xef, (char)0x77, (char)0x3), null),
            CredentialBlob.Encoding.FIRST,
            sharedPrefs.getString(StringDecryptor.decodeTriple("", (char)0xc5, (char)0x62, (char)0x0), null),
            CredentialBlob.Encoding.FIRST,
            alias));

        // The same alias is used for the new encryption as for the old decryption.
        CredentialBlob encrypted = newKeyCipher.encryptData(chunks, alias);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(StringDecryptor.decodeTriple("", (char)0xef, (char)0x77, (char)0x3), encrypted.getFirst(CredentialBlob.Encoding.FIRST));
        editor.putString(StringDecryptor.decodeTriple("", (char)0xc5, (char)0x62, (char)0x0), encrypted.getSecond(CredentialBlob.Encoding.FIRST));
        editor.putString(StringDecryptor.decodeTriple("", (char)0x68, (char)0xfb, (char)0x3), encrypted.getChecksum());

        // This pair is optional: with no value stored under this key it is skipped and left as it
        // is.
        String adminCipherText = sharedPrefs.getString(StringDecryptor.decodeTriple("", (char)0xb1, (char)0x14, (char)0x0), null);
        if (adminCipherText != null) {

            String adminIv = sharedPrefs.getString(StringDecryptor.decodeTriple("", (char)0x78, (char)0x31, (char)0x1), null);

            // Uses Encoding.SECOND and readRawData rather than Encoding.FIRST and decryptData, and
            // the results are written with the no-argument getFirst and getSecond.
            CredentialBlob sealedAdmin = new CredentialBlob(adminCipherText, CredentialBlob.Encoding.SECOND, adminIv, CredentialBlob.Encoding.SECOND, alias);
            byte[] adminData = oldKeyCipher.readRawData(sealedAdmin);

            encrypted = newKeyCipher.encrypt(adminData, alias);

            editor.putString(StringDecryptor.decodeTriple("", (char)0xb1, (char)0x14, (char)0x0), encrypted.getFirst());

            editor.putString(StringDecryptor.decodeTriple("", (char)0x78, (char)0x31, (char)0x1), encrypted.getSecond());

        }

        // commit writes synchronously and reports success, and that result is what the method
        // returns.
        boolean result = editor.commit();

        int current = flagA;

        // current * (current + 1) multiplies two consecutive ints and is always even, so while
        // flagB is 1 and flagC is 2 this branch is skipped.
        if ( (current * (current + flagB)) % flagC != 0x0) {

            flagA = getSeedA();
            flagB = getSeedB() + 0x1f;

        }

        // Runs after the commit whatever its result; an exception earlier skips both the commit
        // and the release.
        oldKeyCipher.release();

        return result;

    }

    /**
     * Fixed values used by the flag checks above.
     */
    public static int getSeedA() {
        return 0x49;
    }

    public static int getSeedB() {
        return 0x1;
    }

    public static int getSeedC() {
        return 0x2;
    }

}
