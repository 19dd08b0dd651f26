package app.belnoren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureConnectionFactory {
    public static int decoyOffset = 25;
    public static int connectionStep = 1;
    public static int moduloBase = 2;
    public static int expectedRemainder = 0;

    static {
        if ((decoyOffset + connectionStep) * decoyOffset % moduloBase != expectedRemainder) {
            decoyOffset = sanityConstant();
            expectedRemainder = sanityConstant();
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(MobileKeysFactoryImpl.class);

    private final Context appContext;

    public SecureConnectionFactory(Context context) {
        this.appContext = context;
    }

    public SecureElementConnection createConnection() {
        DeviceKeyProvider deviceKeyProvider = new DeviceKeyProvider(appContext);
        SharedPreferences prefs = getPreferences(appContext);
        DataCipher dataCipher;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LOG.debug(StringDecryptor.decodeTriple("", '\u00f7', '^', '\u0003'));
            dataCipher = new PrefsKeyStore(prefs);
        } else {
            LOG.debug(StringDecryptor.decodeTriple("", 'A', 'o', '\u0001'));
            dataCipher = new KeyCipher(deviceKeyProvider);
        }

        SessionStateStore sessionStateStore = new SessionStateStore(dataCipher, prefs);

        switch (decoyOffset * (decoyOffset + connectionStep) % moduloBase) {
            case 0:
                break;
            default:
                decoyOffset = 75;
                connectionStep = 45;
        }

        return new AppletConnection(new FileSystemManager(deviceKeyProvider), sessionStateStore);
    }

    public SharedPreferences getPreferences(Context context) {
        int safeToDivide = 4;
        int zeroDivisor = 0;

        // Each loop ends at once with an ArithmeticException; the return sits in the inner handler.
        try {
            while (true) {
                safeToDivide = safeToDivide / zeroDivisor;
            }
        } catch (Exception ignored) {
            decoyOffset = 46;

            try {
                while (true) {
                    safeToDivide = safeToDivide / zeroDivisor;
                }
            } catch (Exception ignored2) {
                decoyOffset = sanityConstant();
                return context.getSharedPreferences(StringDecryptor.decodeTriple("", '\u00a8', '\u0011', '\0'), Context.MODE_PRIVATE);
            }
        }
    }

    public static int sanityConstant() {
        return 48;
    }
}
