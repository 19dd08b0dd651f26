/*
 * Exercises the session factory and the readers built on it against an in-memory secure-element
 * device. A server script personalizes the device, and the tests then list keys, compute one-time
 * passwords, read endpoint information, open and close plain and reader sessions, uninstall the
 * applet, remove the vault, answer contactless commands and read keys back through the key API
 * singleton. Device and factory are instance fields and JUnit makes a new instance per test, so
 * whatever run(SCRIPT) writes lasts only for that test. Most tests end by checking that the device
 * connection is closed, because every session path must release it whether it succeeds or fails.
 */
package app.belnoren;

import static org.junit.Assert.*;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection.UninstallResult;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.device.SecureElementDevice;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javacard.framework.ISO7816;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The credential sessions through the project's classes over the secure-element device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeosSessionTest {

    // RFC 4226 test secret; 2B0601 / 2B0602 the two ADF OIDs
    private static final String SCRIPT = "80E2000004A1A2A3A4;80E100001D032B06011431323334353637383930313233343536373839306D61696E;"
            + "80E101001C032B0602143132333435363738393031323334353637383930706F72;80DB010304CAFE0001;"
            + "80DB020113687474703A2F2F3132372E302E302E313A392F";
    /**
     * Starts unpersonalized in every test; anything that needs keys, OTP secrets or endpoint data
     * must call run(SCRIPT) first.
     */
    private final SecureElementDevice device = new SecureElementDevice();
    /**
     * Every reader in these tests opens its sessions through this factory, so it sees whatever the
     * scripts wrote to device.
     */
    private final SeosSessionFactory factory = new SeosSessionFactory(device);

    private ScriptResult run(String script) {
        return run(factory, script);
    }

    /**
     * Splits the script at each semicolon and parses every hex piece into one APDU command,
     * keeping their order, then runs them all as a single ServerScript. It is static and takes the
     * factory so the same script can personalize the overriding devices further down.
     */
    private static ScriptResult run(SeosSessionFactory sessions, String script) {
        ApduCommand[] commands = Arrays.stream(script.split(";")).map(h -> ApduCommand.parse(HexUtils.toBytes(h)))
                .toArray(ApduCommand[]::new);
        return sessions.executeServerScript(new ServerScript(Arrays.asList(commands)));
    }

    /**
     * Appends the given byte to the two-byte prefix, so oid(1) and oid(2) name the two ADFs the
     * script creates and oid(9) names none; values above 127 wrap to negative bytes through the
     * cast.
     */
    private static Oid oid(int last) {
        return new Oid(new byte[] {0x2B, 6, (byte) last});
    }

    @Test
    public void serverScriptPersonalizesAndStopsAtAFailingCommand() throws Exception {
        // Cutting after the first semicolon leaves the last four commands without the first one,
        // and the device refuses the first of them with CONDITIONS_NOT_SATISFIED. A single result
        // proves the script stops at the first failing command instead of running the other three.
        ScriptResult failed = run(SCRIPT.substring(SCRIPT.indexOf(';') + 1));
        assertFalse(failed.isSuccess());
        assertEquals(StatusWord.CONDITIONS_NOT_SATISFIED, failed.getResults().get(0).status());
        assertEquals(1, failed.getResults().size());
        // The full script on the same device then succeeds with one result per command, so the
        // failed run left nothing behind that blocks it.
        ScriptResult done = run(SCRIPT);
        assertTrue(done.isSuccess());
        assertEquals(5, done.getResults().size());
        // executeServerScript must close the connection once the script ends.
        assertFalse(device.isConnectionOpen());
    }

    @Test
    public void listsKeysAndMapsFailures() throws Exception {
        MobileKeyLister lister = new MobileKeyLister(factory);
        // Before personalization the listing fails with a SessionException whose message ends with
        // the status word's name.
        assertTrue(assertThrows(SessionException.class, lister::listKeys).getMessage().endsWith("SECURITY_STATUS_NOT_SATISFIED"));
        run(SCRIPT);
        List<MobileKey> keys = lister.listKeys();
        // Only the first ADF counts as a key for listKeys, while listAllKeys returns both ADFs the
        // script created.
        assertEquals(1, keys.size());
        assertEquals(oid(1), keys.get(0).getIdentifier().oid());
        assertEquals(2, lister.listAllKeys().size());
        assertFalse(device.isConnectionOpen());

        // Fails only list-ADF and passes everything else to the real device, so the script can
        // still personalize it.
        SecureElementDevice refusing = new SecureElementDevice() {
            @Override
            public ApduResult send(ApduCommand command) {
                // Matching on the instruction byte alone catches list-ADF whatever its class or
                // parameter bytes.
                if (command.toBytes()[ISO7816.OFFSET_INS] == SeosApduFactory.INS_LIST_ADF) {
                    return new ApduResult(StatusWord.UNKNOWN.toBytes());
                }
                return super.send(command);
            }
        };
        SeosSessionFactory refusingSessions = new SeosSessionFactory(refusing);
        run(refusingSessions, SCRIPT);
        // An unexpected status word on listing surfaces as SecureElementException, not as the
        // SessionException seen for a refused select.
        assertThrows(SecureElementException.class, () -> new MobileKeyLister(refusingSessions).listKeys());
        // Throws instead of answering; listAllKeys must wrap this runtime exception into an
        // ApiException with UNKNOWN_ERROR.
        SecureElementDevice broken = new SecureElementDevice() {
            @Override
            public ApduResult send(ApduCommand command) {
                if (command.toBytes()[ISO7816.OFFSET_INS] == SeosApduFactory.INS_LIST_ADF) {
                    throw new IllegalStateException("broken");
                }
                return super.send(command);
            }
        };
        SeosSessionFactory brokenSessions = new SeosSessionFactory(broken);
        run(brokenSessions, SCRIPT);
        ApiException e = assertThrows(ApiException.class, () -> new MobileKeyLister(brokenSessions).listAllKeys());
        assertEquals(InternalErrorCode.UNKNOWN_ERROR, e.getErrorCode());
    }

    @Test
    public void otpOfAKeyAdvancesItsCounterAndUnknownKeyIsRefused() throws Exception {
        run(SCRIPT);
        // The second ADF is read without key data, identified by its OID alone.
        SeosOtpReader reader = new SeosOtpReader(factory, new MobileKey(oid(2), null));
        // The counter starts at 0, and each getOtpValue uses the current counter and then advances
        // it by one, so the two eight-digit values belong to counters 0 and 1.
        assertEquals(0, reader.getOtpCounter());
        assertEquals("84755224", reader.getOtpValue());
        assertEquals(1, reader.getOtpCounter());
        assertEquals("94287082", reader.getOtpValue());
        // A key whose OID was never created fails the lookup with FILE_NOT_FOUND instead of
        // producing a value.
        SessionException e = assertThrows(SessionException.class,
                () -> new SeosOtpReader(factory, new MobileKey(oid(9), null)).getOtpValue());
        assertTrue(e.getMessage().endsWith("FILE_NOT_FOUND"));
    }

    @Test
    public void readsEndpointInfoAndFallsBackToTheEmptySelect() throws Exception {
        // The reader takes secure-element access from the factory and its settings from a
        // ConnectionFactory on the Robolectric application.
        EndpointInfoReader reader = new EndpointInfoReader(factory, new ConnectionFactory(RuntimeEnvironment.getApplication()));
        // admin select refused: the genesis session opens, and finds no endpoint parameters
        SecureElementException e = assertThrows(SecureElementException.class, reader::readEndpointInfo);
        // Only part of the message is checked, so its wording may change around the words
        // "endpoint info".
        assertTrue(e.getMessage().contains("endpoint info"));
        run(SCRIPT);
        EndpointInfo info = reader.readEndpointInfo();
        assertTrue(info.isPersonalized());
        // Both values are read back from data the script wrote to the device.
        assertEquals("CAFE0001", info.getSeosId());
        assertEquals("http://127.0.0.1:9/", info.getDirectDownloadURL());
        assertFalse(device.isConnectionOpen());
    }

    @Test
    public void sessionsConnectionsAndRemoval() throws Exception {
        run(SCRIPT);
        // Opening with the admin parameters selects the applet that holds the ADFs the script
        // created.
        Session session = factory.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
        assertTrue(session.execute(Commands.listAdf(true, false)).isSuccess());
        session.close();
        assertFalse(device.isConnectionOpen());
        // A closed session stays closed: executing again throws API_SESSION_CLOSED instead of
        // reopening the connection.
        ApiException closed = assertThrows(ApiException.class, () -> session.execute(Commands.listAdf(true, false)));
        assertEquals(InternalErrorCode.API_SESSION_CLOSED, closed.getErrorCode());

        // Holding the device open by hand makes it busy for the factory, and the short retry
        // policy makes openSession give up quickly with SDK_BUSY. The device must be closed again
        // before the steps that follow.
        device.open();
        factory.setRetryPolicy(1, 3);
        ApiException busy = assertThrows(ApiException.class, () -> factory.openSession(MobileKeys.ADMIN_SESSION_PARAMS));
        assertEquals(InternalErrorCode.SDK_BUSY, busy.getErrorCode());
        device.close();

        // A reader session on the applet AID passes commands straight to the device; closing it
        // must end the session and free the connection.
        ReaderSession reader = factory.openReaderSession(factory.getSeosAppletAid(), true);
        assertEquals(StatusWord.NO_ERROR, reader.process(ApduCommand.parse(HexUtils.toBytes("80A5000000"))).status());
        reader.close();
        assertFalse(reader.isSessionOpen() || device.isConnectionOpen());

        // After uninstalling, the keys are gone until the script runs again, and removeVault then
        // empties the device again and notifies its listeners.
        assertEquals(UninstallResult.OK, factory.uninstallApplet(new AsynchronousUninstallParameters()));
        assertThrows(SessionException.class, () -> new MobileKeyLister(factory).listKeys());
        run(SCRIPT);
        boolean[] changed = new boolean[1];
        // A one-element array lets the lambda set a flag, since a local boolean captured by the
        // lambda could not be assigned.
        device.registerListener(() -> changed[0] = true);
        assertTrue(factory.removeVault());
        assertTrue(changed[0]);
        assertThrows(SessionException.class, () -> new MobileKeyLister(factory).listKeys());
    }

    @Test
    public void aFailedSelectClosesTheConnection() {
        // Every select fails with an IOException.
        SecureElementDevice failing = new SecureElementDevice() {
            @Override
            public ApduResult select(byte[] aid, boolean setFlag) throws IOException {
                throw new IOException("no answer");
            }
        };
        SeosSessionFactory sessions = new SeosSessionFactory(failing);
        // Both kinds of session turn the IOException into a SecureElementConnectionException and
        // close the connection they had opened.
        assertThrows(SecureElementConnectionException.class, () -> sessions.openSession(MobileKeys.ADMIN_SESSION_PARAMS));
        assertFalse(failing.isConnectionOpen());
        assertThrows(SecureElementConnectionException.class, () -> sessions.openReaderSession(sessions.getSeosAppletAid(), true));
        assertFalse(failing.isConnectionOpen());
    }

    @Test
    public void hceReaderAnswersSelectsAndForwardsCommands() throws Exception {
        // MobileKeys is built with only the device; the other collaborators are null and not
        // needed here.
        SeosHceReader reader = new SeosHceReader(new MobileKeysFactoryImpl(null, device, null, null, null).getMobileKeys());
        // Before openSession every APDU is refused with an exception carrying FILE_NOT_FOUND, not
        // answered with a status.
        SeosSessionException none = assertThrows(SeosSessionException.class, () -> reader.processApdu(new byte[4]));
        assertEquals(StatusWord.FILE_NOT_FOUND, none.getStatusWord());
        reader.openSession();
        // The reader answers a select of its own AID itself; the answer wraps the selected AID
        // bytes and ends with 9000.
        SeosHceReader.ApduResponse selected = reader.processApdu(HexUtils.toBytes("00A4040008F053454F530101AA00"));
        assertEquals(StatusWord.NO_ERROR, selected.getStatus());
        assertEquals("6F0A8408F053454F530101AA9000", HexUtils.toHex(selected.getData()));
        // A select of any other AID gets FILE_NOT_FOUND as a status.
        assertEquals(StatusWord.FILE_NOT_FOUND, reader.processApdu(HexUtils.toBytes("00A4040007F053454F53010200")).getStatus());
        // Commands that are not selects go to the device.
        assertEquals(StatusWord.NO_ERROR, reader.processApdu(HexUtils.toBytes("80A5000000")).getStatus());
        // Three bytes are fewer than the four header bytes of an ISO 7816 command, so the reader
        // answers WRONG_LENGTH instead of forwarding them.
        assertEquals(StatusWord.WRONG_LENGTH, reader.processApdu(new byte[3]).getStatus());
        // transceive returns the raw answer with its status word; here the answer is the status
        // word alone.
        assertEquals("9000", HexUtils.toHex(reader.transceive(HexUtils.toBytes("80A5000000"))));
        reader.close();
        assertTrue(reader.isClosed());
        // After close, transceive throws SeosRuntimeException instead of reaching the device.
        assertThrows(SeosRuntimeException.class, () -> reader.transceive(new byte[4]));
    }

    @Test
    public void factoryServesOneMobileKeysThatReadsBackTheKeys() throws Exception {
        // The singleton outlives test instances, so it is reset first; with no factory it serves
        // no MobileKeys.
        MobileKeysApi.getInstance().initialize(null);
        assertNull(MobileKeysApi.getInstance().getMobileKeys());
        MobileKeysFactoryImpl keysFactory = new MobileKeysFactoryImpl(null, device, null, null, null);
        MobileKeysApi.getInstance().initialize(keysFactory);
        MobileKeys keys = MobileKeysApi.getInstance().getMobileKeys();
        assertTrue(keys instanceof MobileKeysImpl);
        // The API serves the one instance the factory holds, not a new one per call.
        assertSame(keys, keysFactory.getMobileKeys());
        run(SCRIPT);
        // scheduleReadback logs from another thread to System.err. The test captures stderr and
        // polls it every 50 ms for up to 100 rounds, about five seconds, and restores it in
        // finally so a failure cannot leave stderr redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            keys.scheduleReadback();
            for (int i = 0; i < 100 && !log.toString().contains("keyCount 1"); i++) {
                Thread.sleep(50);
            }
        } finally {
            System.setErr(err);
        }
        // The captured log is the failure message, so a miss shows what was actually logged.
        assertTrue(log.toString(), log.toString().contains("Startup event, environment: production, keyCount 1"));
    }
}
