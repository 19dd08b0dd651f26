package app.belnoren;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyMigrator implements KeyStoreProvider {
    private static final Logger logger = LoggerFactory.getLogger(KeyMigrator.class);

    public static final String legacyKeyName;
    public static final String legacyKeyValue;
    public static final String legacyKeyAlias;
    public static final short maxBlobSize = Short.MAX_VALUE;

    public static int stateValue = 95;
    public static int stateStep = 1;
    public static int stateModulus = 2;
    public static int stateRemainder = 0;

    private final Context context;
    private final SharedPreferences preferences;

    static {
        legacyKeyName = StringDecoder.decode("", '\u00bd', '\0');
        legacyKeyValue = StringDecoder.decode("", '\u00d4', '\u0003');
        if ((stateValue + getUnitValue()) * stateValue % stateModulus != stateRemainder) {
            stateValue = getPadLimit();
            stateRemainder = getPadLimit();
        }
        legacyKeyAlias = StringDecoder.decode("", '|', '\0');
    }

    public KeyMigrator(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(StringDecoder.decode("", '\u00f8', '\u0002'), Context.MODE_PRIVATE);
    }

    @Override
    public boolean migrateIfNeeded() {
        int arraySize = -1;
        boolean needsMigration = this.preferences.getString(StringDecoder.decode("", '\u00ab', '\u0003'), null) != null
            && this.preferences.getString(StringDecoder.decodeShifted("", '\u00d1', '\u0086', '\u0001'), null) == null;
        if (needsMigration) {
            DataCipher dataCipher = createCryptoHelper();
            String cipherText = this.preferences.getString(StringDecoder.decode("", '\u00ab', '\u0003'), null);
            try {
                // a negative array size always throws, so the migration continues in the handler
                while (true) {
                    int[] sizes = new int[arraySize];
                }
            } catch (Exception e) {
                String iv = this.preferences.getString(StringDecoder.decodeShifted("", '\f', 'b', '\u0002'), null);
                byte[] plainData = dataCipher.decrypt(new CredentialBlob(
                    cipherText,
                    CredentialBlob.Encoding.FIRST,
                    iv,
                    CredentialBlob.Encoding.FIRST,
                    null
                ));
                if (plainData.length < maxBlobSize) {
                    logger.warn(StringDecoder.decodeShifted("", 'R', '\u008e', '\u0002'), plainData.length, maxBlobSize);
                    byte[] paddedBlob = new byte[maxBlobSize];
                    System.arraycopy(plainData, 0, paddedBlob, 0, plainData.length);
                    CredentialBlob sealedBlob = dataCipher.encrypt(paddedBlob, null);
                    SharedPreferences.Editor prefEditor = this.preferences.edit();
                    prefEditor.putString(
                        StringDecoder.decode("", '\u00ab', '\u0003'),
                        sealedBlob.getFirst(CredentialBlob.Encoding.FIRST)
                    );
                    prefEditor.putString(
                        StringDecoder.decodeShifted("", '\f', 'b', '\u0002'),
                        sealedBlob.getSecond(CredentialBlob.Encoding.FIRST)
                    );
                    return prefEditor.commit();
                }
                return true;
            }
        }
        return true;
    }

    public DataCipher createCryptoHelper() {
        KeyCipher keyCipher = new KeyCipher(new DeviceKeyProvider(this.context));
        int value = stateValue;
        switch (value * (value + stateStep) % stateModulus) {
            case 0:
                break;
            default:
                {
                    stateValue = 94;
                    stateStep = getPadLimit();
                    break;
                }
        }
        return keyCipher;
    }

    public static int getPadLimit() {
        return 5 * 8;
    }

    public static int getUnitValue() {
        return 7000000 / 7000000;
    }
}
