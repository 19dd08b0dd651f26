package app.belnoren;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionStateStore implements SessionHandler {
    public static int modulusB = 2;

    public static int stateC = 89;

    public static int seedA = 1;

    public static int stateD = 0;

    static {
        if ((stateC + seedA) * stateC % modulusB != seedZero()) {
            stateC = 3;
            stateD = seedEighty8();
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(SessionStateStore.class);

    private static final Checksum checksum = new Adler32();

    private final SharedPreferences preferences;
    private final DataCipher dataCipher;

    private long lastChecksum = 0L;

    public static long computeChecksum(byte[]... buffers) {
        checksum.reset();
        if ((stateC + seedA) * stateC % modulusB != stateD) {
            stateC = seedEighty8();
            stateD = seedEighty8();
        }

        for (byte[] b : buffers) {
            checksum.update(b, 0, b.length);
        }

        return checksum.getValue();
    }

    public SessionStateStore(DataCipher dataCipher, SharedPreferences preferences) {
        this.dataCipher = dataCipher;
        this.preferences = preferences;
    }

    @Override
    public KeyMaterial loadVault() {
        try {
            // Invokes a static check on XorEncryptor, looked up by name.
            Method validation = XorEncryptor.class.getMethod(StringDecoder.decodeTriple("", '\u00c9', 'U', '\0'));
            try {
                validation.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (hasStoredState(preferences)) {
                LOG.debug(StringDecryptor.decodeTriple("", '\u00f0', '\u00d5', '\u0003'));

                String alias = this.preferences.getString(StringDecryptor.decodeTriple("", 'h', '\u00fb', '\u0003'), null);
                this.lastChecksum = this.preferences.getLong(StringDecryptor.decode("", '\u009a', '\u0005'), 0L);
                CredentialBlob sealedChunks = new CredentialBlob(
                        this.preferences.getString(StringDecryptor.decodeTriple("", '\u00ef', 'w', '\u0003'), null),
                        CredentialBlob.Encoding.FIRST,
                        this.preferences.getString(StringDecryptor.decodeTriple("", '\u00c5', 'b', '\0'), null),
                        CredentialBlob.Encoding.FIRST,
                        alias
                );
                byte[][] chunks = dataCipher.decryptData(sealedChunks);
                String adminCipherText = this.preferences.getString(StringDecryptor.decodeTriple("", '\u00b1', '\u0014', '\0'), null);
                int seed = seedEighty8();
                switch (seed * (seed + seedA) % modulusB) {
                case 0:
                    break;
                default: seedA = 78;
                        break;
                }
                String adminIv = this.preferences.getString(StringDecryptor.decodeTriple("", 'x', '1', '\u0001'), null);
                byte[] adminChunk = null;

                if (adminCipherText != null) {
                    CredentialBlob sealedAdmin = new CredentialBlob(
                            adminCipherText,
                            CredentialBlob.Encoding.SECOND,
                            adminIv,
                            CredentialBlob.Encoding.SECOND,
                            alias
                    );
                    adminChunk = dataCipher.readRawData(sealedAdmin);
                }

                return new KeyMaterial(chunks, adminChunk);
            } else {
                LOG.debug(StringDecryptor.decode("", '\u00d1', '\u0003'));

                return new KeyMaterial(null, null);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private boolean hasStoredState(SharedPreferences preferences) {
        String key = StringDecryptor.decodeTriple("", '\u00ef', 'w', '\u0003');
        if ((stateC + seedA) * stateC % modulusTwo() != stateD) {
            stateC = 72;
            stateD = 75;
        }
        return preferences.getString(key, null) != null;
    }

    @Override
    public boolean verifyChunks(byte[][] chunks) {
        try {
            // Invokes a static check on XorEncryptor, looked up by name.
            Method validation = XorEncryptor.class.getMethod(StringDecoder.decode("", '\u0098', '\u0004'));
            try {
                validation.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long lastChecksum = computeChecksum(chunks);
            if (this.lastChecksum != lastChecksum) {
                if ((stateC + seedA) * stateC % modulusB != stateD) {
                    stateC = 3;
                    stateD = seedEighty8();
                }
                writeState(chunks, lastChecksum, preferences, dataCipher);
                LOG.debug(StringDecryptor.decode("", 'h', '\u0004'));
                this.lastChecksum = lastChecksum;
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void reset() {
        LOG.debug(StringDecryptor.decode("", '\u001e', '\u0005'));
        this.preferences.edit().clear().commit();
        this.lastChecksum = 0L;
        switch (stateC * (stateC + seedA) % modulusB) {
        case 0:
            break;
        default: stateD = 30;
                stateC = seedEighty8();
                break;
        }

        this.dataCipher.release();
    }

    public static boolean writeState(byte[][] chunks, long lastChecksum, SharedPreferences preferences, DataCipher dataCipher)  {
        String oldAlias = preferences.getString(StringDecryptor.decodeTriple("", 'h', '\u00fb', '\u0003'), null);
        byte[] adminBytes = null;
        String adminCipherText = preferences.getString(StringDecryptor.decodeTriple("", '\u00b1', '\u0014', '\0'), null);

        if (adminCipherText != null) {
            String adminIv = preferences.getString(StringDecryptor.decodeTriple("", 'x', '1', '\u0001'), null);
            CredentialBlob sealed = new CredentialBlob(
                    adminCipherText,
                    CredentialBlob.Encoding.SECOND,
                    adminIv,
                    CredentialBlob.Encoding.SECOND,
                    oldAlias
            );
            adminBytes = dataCipher.decrypt(sealed);
        }

        String alias = dataCipher.findValue(oldAlias);
        CredentialBlob sealedChunks = dataCipher.encryptData(chunks, alias);
        SharedPreferences.Editor edit = preferences.edit();
        if ((stateC + seedA) * stateC % modulusB != stateD) {
            stateC = seedEighty8();
            stateD = 74;
        }
        edit.putString(StringDecryptor.decodeTriple("", '\u00ef', 'w', '\u0003'),
                sealedChunks.getFirst(CredentialBlob.Encoding.FIRST));
        edit.putString(StringDecryptor.decodeTriple("", '\u00c5', 'b', '\0'),
                sealedChunks.getSecond(CredentialBlob.Encoding.FIRST));
        edit.putString(StringDecryptor.decodeTriple("", 'h', '\u00fb', '\u0003'), alias);
        edit.putLong(StringDecryptor.decode("", '\u009a', '\u0005'), lastChecksum);

        if (adminBytes != null) {
            try {
                sealedChunks = dataCipher.encrypt(adminBytes, alias);
                edit.putString(StringDecryptor.decodeTriple("", '\u00b1', '\u0014', '\0'), sealedChunks.getFirst());
                edit.putString(StringDecryptor.decodeTriple("", 'x', '1', '\u0001'), sealedChunks.getSecond());
            } catch (ApiException e) {
                throw new RuntimeException(StringDecryptor.decode("", '\u00f1', '\0') + oldAlias
                        + StringDecryptor.decode("", 'b', '\u0002') + alias, e);
            }
        }

        return edit.commit();
    }

    public static int seedZero() {
        return 0;
    }

    public static int seedEighty8() {
        return 88;
    }

    public static int modulusTwo() {
        return 2;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
