package app.belnoren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE);

    static void failsByHiddenCharset(InternalErrorCode code, Runnable call) {
        ApiException e = assertThrows(ApiException.class, call::run);
        assertEquals(code, e.getErrorCode());
        assertTrue(e.getCause() instanceof UnsupportedEncodingException);
    }

    @Test
    public void prefsKeyStoreKeepsItsRandomKeyInItsPreferences() {
        CredentialBlob sealed = new PrefsKeyStore(prefs).encrypt(CipherTest.bytes(24), "alias");
        assertArrayEquals(CipherTest.bytes(24), new PrefsKeyStore(prefs).decrypt(sealed));
        PrefsKeyStore other = new PrefsKeyStore(context.getSharedPreferences("other", Context.MODE_PRIVATE));
        CipherTest.fails(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, () -> other.decrypt(sealed));
    }

    @Test
    public void sessionStateStoreWithNothingStoredAndReset() {
        PrefsKeyStore cipher = new PrefsKeyStore(prefs);
        SessionStateStore store = new SessionStateStore(cipher, prefs);
        KeyMaterial material = store.loadVault();
        assertFalse(material.hasKeyParts() || material.hasSecret());
        failsByHiddenCharset(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED,
                () -> store.verifyChunks(new byte[][] {CipherTest.bytes(8)}));
        assertFalse(store.loadVault().hasKeyParts());
        cipher.encrypt(new byte[1], null);
        assertFalse(prefs.getAll().isEmpty());
        store.reset();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void storedChunksFailByTheHiddenCharset() {
        PrefsKeyStore cipher = new PrefsKeyStore(prefs);
        byte[][] chunks = {CipherTest.bytes(6), CipherTest.bytes(9)};
        CredentialBlob sealed = cipher.encrypt(CipherTest.bytes(30), null);
        prefs.edit().putString(StringDecryptor.decodeTriple("", '\u00ef', 'w', '\u0003'),
                sealed.getFirst(CredentialBlob.Encoding.FIRST))
                .putString(StringDecryptor.decodeTriple("", '\u00c5', 'b', '\0'),
                        sealed.getSecond(CredentialBlob.Encoding.FIRST))
                .putLong(StringDecryptor.decode("", '\u009a', '\u0005'), SessionStateStore.computeChecksum(chunks))
                .commit();
        SessionStateStore store = new SessionStateStore(cipher, prefs);
        failsByHiddenCharset(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, store::loadVault);
        assertFalse(store.verifyChunks(chunks));
        failsByHiddenCharset(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, () -> SharedKeyPersister
                .persistKeys(cipher, new KeyCipher(new EmptyKeyBlock()), prefs));
        store.reset();
        failsByHiddenCharset(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, () -> store.verifyChunks(chunks));
    }

    @Test
    public void certificateStoreKeepsChunksInMemory() {
        CertificateStore store = new CertificateStore();
        assertTrue(store.verifyChunks(new byte[][] {CipherTest.bytes(4)}));
        assertArrayEquals(CipherTest.bytes(4), store.loadVault().getKeyParts()[0]);
        store.reset();
        assertFalse(store.loadVault().hasKeyParts());
    }

    @Test
    public void legacyMigrationSplitsEachElementAndFailsByTheHiddenCharset() {
        List<byte[]> passed = new ArrayList<>();
        SharedPrefsKeyStore keyStore = new SharedPrefsKeyStore(context) {
            @Override
            public DataCipher createPrefsStore(SharedPreferences prefs) {
                return new PrefsKeyStore(prefs) {
                    @Override
                    public CredentialBlob encryptData(byte[][] chunks, String hint) {
                        passed.addAll(Arrays.asList(chunks));
                        return super.encryptData(chunks, hint);
                    }
                };
            }
        };
        assertTrue(keyStore.migrateIfNeeded());
        SharedPreferences shared = new SecureConnectionFactory(context).getPreferences(context);
        byte[] first = {0x61, 3, 4, 1, 5};
        byte[] second = {0x61, 4, 2, 2, 1, 7};
        byte[] legacy = new byte[145];
        legacy[0] = 9;
        System.arraycopy(first, 0, legacy, 134, 5);
        System.arraycopy(second, 0, legacy, 139, 6);
        CredentialBlob sealed = new PrefsKeyStore(shared).encrypt(legacy, null);
        shared.edit().putInt(StringDecryptor.decode("", (char) 141, (char) 5), 1)
                .putString(StringDecryptor.decodeTriple("", (char) 95, (char) 176, (char) 2), sealed.getFirst())
                .putString(StringDecryptor.decode("", (char) 2, (char) 3), sealed.getSecond()).commit();
        failsByHiddenCharset(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, keyStore::migrateIfNeeded);
        assertEquals(4, shared.getAll().size());
        assertEquals(3, passed.size());
        assertArrayEquals(Arrays.copyOf(Arrays.copyOf(legacy, 134), 512), passed.get(0));
        assertArrayEquals(Arrays.copyOf(new byte[] {0x61, 0, 3, 4, 1, 5}, 32767), passed.get(1));
        assertArrayEquals(Arrays.copyOf(new byte[] {0x61, 0, 4, 2, 2, 1, 7}, 32767), passed.get(2));

        legacy[140] = 9; // the second element runs past the end
        sealed = new PrefsKeyStore(shared).encrypt(legacy, null);
        shared.edit().putString(StringDecryptor.decodeTriple("", (char) 95, (char) 176, (char) 2), sealed.getFirst())
                .putString(StringDecryptor.decode("", (char) 2, (char) 3), sealed.getSecond()).commit();
        assertFalse(keyStore.migrateIfNeeded());
        assertEquals(3, passed.size());
        assertEquals(4, shared.getAll().size());
    }

    @Test
    public void deviceKeyPathFailsOnHiddenAndroidNames() {
        KeyMigrator migrator = new KeyMigrator(context);
        assertTrue(migrator.migrateIfNeeded());
        context.getSharedPreferences(StringDecoder.decode("", '\u00f8', '\u0002'), Context.MODE_PRIVATE).edit()
                .putString(StringDecoder.decode("", '\u00ab', '\u0003'), "AAAA")
                .putString(StringDecoder.decodeShifted("", '\f', 'b', '\u0002'), "AAAA").commit();
        Exception e = assertThrows(NoSuchMethodException.class, migrator::migrateIfNeeded);
        assertTrue(e.getMessage().contains("Settings$Secure"));
        SecureElementConnection connection = new SecureConnectionFactory(context).createConnection();
        assertThrows(RuntimeException.class, connection::open); // the file-system applet's hidden install data
        assertFalse(connection.isConnectionOpen());
        DeviceKeyProvider provider = new DeviceKeyProvider(context);
        byte[] random = provider.getOrCreateRandomKey();
        assertArrayEquals(random, provider.getOrCreateRandomKey());
        provider.reset();
        assertFalse(Arrays.equals(random, provider.getOrCreateRandomKey()));
    }

    @Test
    public void integrityHooksFoundByTheirTokensKillOnlyThroughTheHook() {
        new SessionStateStore(new PrefsKeyStore(prefs), prefs).loadVault();
        new SecureChannelApplet((short) 1).transmitData(KeyMaterial.createEmpty(), new EmptyKeyBlock());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ProtectionHook.run();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
