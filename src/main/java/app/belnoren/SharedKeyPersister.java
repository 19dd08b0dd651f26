package app.belnoren;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedKeyPersister {

    private static final Logger LOG = LoggerFactory.getLogger(SharedKeyPersister.class);

    public static int flagA = 0x62;

    public static int flagB = 0x1;

    public static int flagC = 0x2;

    static {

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
        LOG.debug(StringDecryptor.decodeTriple("", (char)0xC4, (char)0x1f, (char)0x2), oldKeyCipher.getClass().getSimpleName(), newKeyCipher.getClass().getSimpleName());

        String newSalt = sharedPrefs.getString(StringDecryptor.decode("", (char)0x35, (char)0x3), null);

        CredentialBlob credentialBlob = oldKeyCipher.serialize(new CredentialBlob(
            sharedPrefs.getString(StringDecryptor.decode("", (char)0xfe, (char)0x5), null),
            CredentialBlob.KeyType.PRIMARY,
            sharedPrefs.getString(StringDecryptor.decodeTriple("", (char)0x98, (char)0xc8, (char)0x2), null),
            CredentialBlob.KeyType.PRIMARY,
            newSalt));

        CredentialBlob encrypted = newKeyCipher.encryptData(credentialBlob, newSalt);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(StringDecryptor.decode("", (char)0x2d, (char)0x1), encrypted.getKeyMaterial(CredentialBlob.KeyType.PRIMARY));
        editor.putString(StringDecryptor.decode("", (char)0x6e, (char)0x5), encrypted.getSalt(CredentialBlob.KeyType.PRIMARY));
        editor.putString(StringDecryptor.decode("", (char)0x7f, (char)0x1), encrypted.getChecksum());

        String oldSalt = sharedPrefs.getString(StringDecryptor.decodeTriple("", (char)0x7b, (char)0xde, (char)0x2), null);
        if (oldSalt != null) {

            String rawSalt = sharedPrefs.getString(StringDecryptor.decode("", (char)0x57, (char)0x3), null);

            CredentialBlob rawInput = new CredentialBlob(oldSalt, CredentialBlob.KeyType.SECONDARY, rawSalt, CredentialBlob.KeyType.SECONDARY, newSalt);
            byte[] rawData = oldKeyCipher.readRawData(rawInput);

            encrypted = newKeyCipher.encryptRaw(rawData, newSalt);

            editor.putString(StringDecryptor.decode("", (char)0xee, (char)0x2), encrypted.getKeyMaterial());

            editor.putString(StringDecryptor.decode("", (char)0x28, (char)0x5), encrypted.getSalt());

        }

        boolean result = editor.commit();

        int current = flagA;

        if ( (current * (current + flagB)) % flagC != 0x0) {

            flagA = getSeedA();
            flagB = getSeedB() + 0x1f;

        }

        oldKeyCipher.reset();

        return result;

    }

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
