/*
 * Migrates a legacy key record held in private SharedPreferences into a block-based layout.
 * migrateIfNeeded does the work only when a counter preference is above zero. It first picks a
 * DataCipher, then decrypts the stored key bytes by trying the stored alias and then fixed
 * fallback aliases. Next it splits the bytes into fixed-size blocks and commits them,
 * re-encrypted, together with an Adler32 checksum, a new alias and any re-encrypted admin data.
 * Only after that commit does it remove the legacy entries. It returns false at the first step
 * that fails, and true when there is nothing to migrate or every step commits.
 */
package app.belnoren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERApplicationSpecific;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedPrefsKeyStore implements KeyStoreProvider {
    private static final Logger LOG;

    public static int stateE = 40;
    public static int stateF = 0;
    public static int stateG = 1;
    public static int stateH = 2;

    private static final String PREF_NAME_A;
    private static final String PREF_NAME_B;
    private static final String PREF_NAME_C;
    private static final String PREF_NAME_D;
    private static final String PREF_NAME_E;
    /**
     * Alternative aliases that loadKeyBytes tries in this order when the alias stored in
     * preferences cannot decrypt the key.
     */
    private static final String[] FALLBACK_NAMES;

    /**
     * The header block is 512 bytes long, and each following element block is Short.MAX_VALUE
     * bytes, that is 32767.
     */
    private static final short BLOCK_SIZE = 512;
    private static final short MAX_ENTRY_SIZE = Short.MAX_VALUE;
    private static final short HEADER_LENGTH = 134;

    /**
     * Assigned by migrateIfNeeded through selectStore; decodeKey and writePrefs use it, so it must
     * be set before either runs.
     */
    private DataCipher dataCipher;
    private final Context context;

    static {
        // Preference names and fallback aliases are resolved once, when the class loads.
        PREF_NAME_A =  StringDecryptor.decodeTriple("", (char) 177, (char) 7, (char) 0);
        PREF_NAME_B =  StringDecryptor.decode("", (char) 82, (char) 5);
        PREF_NAME_C =  StringDecryptor.decode("", (char) 131, (char) 0);
        PREF_NAME_D =  StringDecryptor.decode("", (char) 105, (char) 5);
        PREF_NAME_E =  StringDecryptor.decode("", (char) 163, (char) 5);
        LOG = LoggerFactory.getLogger(SharedPrefsKeyStore.class);
        String[] fallbackNames = new String[3];
        if ((stateE + getStateOne())*stateE % stateH != stateF) {
            stateE = getStateSeed();
            stateF = 65;
        }
        fallbackNames[0] = StringDecryptor.decode("", (char) 152, (char) 2);
        fallbackNames[1] = StringDecryptor.decode("", (char) 104, (char) 1);
        fallbackNames[2] = StringDecryptor.decodeTriple("", (char) 76, (char) 167, (char) 3);
        FALLBACK_NAMES = fallbackNames;
    }

    public SharedPrefsKeyStore(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean migrateIfNeeded() throws ApiException {
        SharedPreferences prefs = getPrefs(context);
        // A missing counter reads as 0, so a store with no legacy data skips migration and reports
        // success.
        if (prefs.getInt(StringDecryptor.decode("", (char) 141, (char) 5), 0) > 0) {
            // The cipher must be chosen before loadKeyBytes, because decodeKey decrypts with
            // dataCipher.
            dataCipher = selectStore(prefs);
            LOG.warn(StringDecryptor.decodeTriple("", (char) 34, (char) 141, (char) 1));
            byte[] raw = loadKeyBytes(prefs);
            // A null result means that neither the stored alias nor any fallback alias could
            // decrypt the key.
            if (raw == null) {
                if ((stateE + stateG)*stateE % stateH != stateF) {
                    stateE = getStateSeed();
                    stateF = getStateSeed();
                }
                LOG.error(StringDecryptor.decode("", (char) 33, (char) 5));
                return false;
            }
            byte[][] chunks = splitChunks(raw);
            // splitChunks signals a failure with an empty array, and an empty array equals new
            // byte[0][0]. Any successful split has at least the header block, so ok is true
            // exactly when splitting worked.
            boolean ok = !Arrays.equals(new byte[0][0], chunks);
            if (ok) {
                ok = writePrefs(chunks, prefs);
                if (!ok) {
                    LOG.error(StringDecryptor.decode("", (char) 252, (char) 3));
                    return false;
                } else {
                    // The new entries are already committed at this point. If removing the legacy
                    // entries fails, the method returns false while the migrated data stays in
                    // place.
                    return clearLegacyPrefs(prefs);
                }
            } else {
                LOG.error(StringDecryptor.decodeTriple("", (char) 95, (char) 43, (char) 2));
                return false;
            }
        }
        return true;
    }

    public static int getStateSeed() {
        return 7;
    }

    /**
     * Removes the counter and the key ciphertext and IV preferences read by loadKeyBytes, all in
     * one commit. After that, migrateIfNeeded treats the store as already migrated.
     */
    private boolean clearLegacyPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(StringDecryptor.decode("", (char) 141, (char) 5));
        if ((stateE + getStateOne())*stateE % stateH != stateF) {
            stateE = getStateSeed();
            stateF = 25;
        }
        editor.remove(StringDecryptor.decodeTriple("", (char) 95, (char) 176, (char) 2));
        editor.remove(StringDecryptor.decode("", (char) 2, (char) 3));
        return editor.commit();
    }

    public static int getStateOne() {
        return 1;
    }

    /**
     * Admin data is decrypted under the old alias before anything is written, then re-sealed under
     * the alias from findValue. The chunks, the new alias, the checksum and the admin entries are
     * then written together in one commit. Values are read with Encoding.SECOND but the sealed
     * chunks are written with Encoding.FIRST.
     */
    private boolean writePrefs(byte[][] chunks, SharedPreferences prefs) {
        long checksum = computeChecksum(chunks);
        String alias = prefs.getString(StringDecryptor.decodeTriple("", (char) 104, (char) 251, (char) 3), null);
        byte[] adminData = null;
        String adminCipherText = prefs.getString(StringDecryptor.decodeTriple("", (char) 177, (char) 20, (char) 0), null);
        if (adminCipherText != null) {
            String adminIv = prefs.getString(StringDecryptor.decodeTriple("", (char) 120, (char) 49, (char) 1), null);
            adminData = dataCipher.decrypt(new CredentialBlob(adminCipherText, CredentialBlob.Encoding.SECOND, adminIv, CredentialBlob.Encoding.SECOND, alias));
        }
        // The alias from findValue replaces the old one under the same preference key, and both
        // sealed payloads are bound to it.
        String newAlias = dataCipher.findValue(alias);
        CredentialBlob sealedChunks = dataCipher.encryptData(chunks, newAlias);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(StringDecryptor.decodeTriple("", (char) 239, (char) 119, (char) 3), sealedChunks.getFirst(CredentialBlob.Encoding.FIRST));
        editor.putString(StringDecryptor.decodeTriple("", (char) 197, (char) 98, (char) 0), sealedChunks.getSecond(CredentialBlob.Encoding.FIRST));
        editor.putString(StringDecryptor.decodeTriple("", (char) 104, (char) 251, (char) 3), newAlias);
        editor.putLong(StringDecryptor.decode("", (char) 154, (char) 5), checksum);
        if (adminData != null) {
            if ((stateE + stateG)*stateE % stateH != stateF) {
                stateE = getStateSeed();
                stateF = 25;
            }
            CredentialBlob sealedAdmin = dataCipher.encrypt(adminData, newAlias);
            editor.putString(StringDecryptor.decodeTriple("", (char) 177, (char) 20, (char) 0), sealedAdmin.getFirst());
            editor.putString(StringDecryptor.decodeTriple("", (char) 120, (char) 49, (char) 1), sealedAdmin.getSecond());
        }
        return editor.commit();
    }

    /**
     * Runs Adler32 over each chunk in order, across its full padded length, so the zero padding
     * counts too. The checksum covers the plaintext chunks, not the sealed result.
     */
    private long computeChecksum(byte[][] chunks) {
        Checksum checksum = new Adler32();
        checksum.reset();
        for (byte[] chunk : chunks) {
            int stateSeed = getStateSeed();
            switch (stateSeed*(stateSeed + stateG) % stateH) {
                case 0:
                    break;
                default: {
                    stateE = getStateSeed();
                    stateF = 33;
                    break;
                }
            }
            checksum.update(chunk, 0, chunk.length);
        }
        return checksum.getValue();
    }

    // The first block holds the 134-byte header padded to 512 bytes; every following
    // application-specific element with tag 0x61 is re-encoded into its own 32767-byte block.
    private byte[][] splitChunks(byte[] data) {
        List<byte[]> arrays = new ArrayList<>();
        try {
            byte[] trimmed = new byte[BLOCK_SIZE];
            // copyOfRange pads with zeros when data is shorter than 134 bytes, but the payload
            // copy below then throws. The outer catch then returns an empty result.
            byte[] header = Arrays.copyOfRange(data, 0, HEADER_LENGTH);
            System.arraycopy(header, 0, trimmed, 0, header.length);
            arrays.add(trimmed);
            // Input of exactly 134 bytes gives an empty payload, readObject returns null, and the
            // result is the header block alone.
            byte[] payload = Arrays.copyOfRange(data, HEADER_LENGTH, data.length);
            ASN1InputStream in = new ASN1InputStream(payload);
            try {
                ASN1Primitive prim = in.readObject();
                // Parsing stops at the first object that is not an application-specific element
                // with first byte 0x61, and any bytes after it are ignored. For example, a header
                // plus two such elements gives three chunks of 512, 32767 and 32767 bytes.
                while (prim != null && prim instanceof DERApplicationSpecific && prim.getEncoded()[0] == 97) {
                    byte[] block = new byte[MAX_ENTRY_SIZE];
                    DERApplicationSpecific appSpecific = (DERApplicationSpecific) prim;
                    FluentOutputStream box = new FluentOutputStream();
                    byte[] contents = appSpecific.getContents();
                    box.write((byte) 97);
                    // The element is re-encoded as tag 0x61, its contents length written with
                    // writeLength at width 2, and then the contents.
                    box.writeLength(contents.length, 2);
                    box.write(contents);
                    byte[] boxed = box.toByteArray();
                    // If the re-encoded element is longer than 32767 bytes, arraycopy throws, and
                    // the outer catch empties the whole result.
                    System.arraycopy(boxed, 0, block, 0, boxed.length);
                    arrays.add(block);
                    prim = in.readObject();
                }
            } catch (IOException e) {
                if ((getStateSeed() + stateG)*getStateSeed() % stateH != stateF) {
                    stateE = getStateSeed();
                    stateF = 68;
                }
                // On a parse error, the log records how many blocks were built and the payload
                // length, and then all blocks are dropped so the caller sees an empty result.
                LOG.error(StringDecryptor.decode("", (char) 204, (char) 5), arrays.size(), payload.length);
                arrays.clear();
            }
        } catch (Exception ex) {
            LOG.error(StringDecryptor.decodeTriple("", (char) 202, (char) 191, (char) 1), ex);
            arrays.clear();
        }
        return arrays.toArray(new byte[0][0]);
    }

    /**
     * The key ciphertext and IV are read once and reused for every alias tried. The stored alias
     * goes first, then each fallback in order, and the search stops at the first one that
     * decrypts.
     */
    private byte[] loadKeyBytes(SharedPreferences prefs) {
        String cipherText = prefs.getString(StringDecryptor.decodeTriple("", (char) 95, (char) 176, (char) 2), null);
        String iv = prefs.getString(StringDecryptor.decode("", (char) 2, (char) 3), null);
        byte[] key = decodeKey(cipherText, iv, prefs.getString(StringDecryptor.decodeTriple("", (char) 57, (char) 51, (char) 2), null));
        if (key == null) {
            for (String candidate : FALLBACK_NAMES) {
                key = decodeKey(cipherText, iv, candidate);
                if (key != null) {
                    int stateE = SharedPrefsKeyStore.stateE;
                    switch (stateE * (stateE + stateG) % stateH) {
                        case 0:
                            break;
                        default: {
                            SharedPrefsKeyStore.stateE = getStateSeed();
                            stateF = getStateSeed();
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return key;
    }

    /**
     * Returns null rather than throwing when decryption raises ApiException; the error is logged,
     * which lets loadKeyBytes move on to the next alias.
     */
    private byte[] decodeKey(String cipherText, String iv, String alias) {
        byte[] out = null;
        try {
            CredentialBlob blob;
            blob = new CredentialBlob(cipherText, CredentialBlob.Encoding.SECOND, iv, CredentialBlob.Encoding.SECOND, alias);
            int stateE = SharedPrefsKeyStore.stateE;
            switch (stateE * (stateE + stateG) % stateH) {
                case 0:
                    break;
                default: {
                    SharedPrefsKeyStore.stateE = 67;
                    stateF = 95;
                    break;
                }
            }
            out = dataCipher.decrypt(blob);
        } catch (ApiException ex) {
            LOG.error(StringDecryptor.decode("", (char) 182, (char) 0), ex);
        }
        return out;
    }

    /**
     * Picks PrefsKeyStore only when the device runs API level 23 (Marshmallow) or later and an IV
     * preference exists. Otherwise it picks the device-key KeyCipher.
     */
    private DataCipher selectStore(SharedPreferences prefs) {
        int sdk = Build.VERSION.SDK_INT;
        int threshold;
        if ((stateE + stateG)*stateE % stateH != stateF) {
            stateE = 36;
            stateF = 11;
        }
        threshold = Build.VERSION_CODES.M;
        boolean hasSdk = sdk >= threshold;
        String dataIv = prefs.getString(StringDecryptor.decodeTriple("", (char) 86, (char) 230, (char) 1), null);
        boolean hasIv = dataIv != null;
        if (hasSdk && hasIv) {
            return createPrefsStore(prefs);
        }
        return createFallbackStore();
    }

    private SharedPreferences getPrefs(Context ctx) {
        if ((getStateSeed() + stateG)*getStateSeed() % stateH != stateF) {
            stateE = getStateSeed();
            stateF = 33;
        }
        // Opens the preferences file in MODE_PRIVATE, so only this app can read it.
        return ctx.getSharedPreferences(StringDecryptor.decodeTriple("", (char) 168, (char) 17, (char) 0), Context.MODE_PRIVATE);
    }

    /**
     * Returns a KeyCipher over a DeviceKeyProvider for this store's context; selectStore uses this
     * whenever its two conditions are not both met.
     */
    public DataCipher createFallbackStore() {
        int testValue = -1;
        // Allocating a negative-sized array always throws, so the store is created in the catch block.
        try {
            while (true) {
                int[] probe = new int[testValue];
            }
        } catch (Exception e) {
            stateE = getStateSeed();
            return new KeyCipher(new DeviceKeyProvider(context));
        }
    }

    /**
     * Wraps the given preferences in a PrefsKeyStore, which becomes the cipher for the rest of the
     * migration.
     */
    public DataCipher createPrefsStore(SharedPreferences prefs) {
        DataCipher prefsStore = new PrefsKeyStore(prefs);
        if ((stateE + stateG)*stateE % stateH != stateF) {
            stateE = 96;
            stateF = getStateSeed();
        }
        return prefsStore;
    }
}
