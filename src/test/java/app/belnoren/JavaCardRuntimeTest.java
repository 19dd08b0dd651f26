/*
 * Tests the emulated Java Card runtime: the applet manager's install, select, process, lock and
 * clear cycle with an echo applet, the platform state's transactions and shared holders, and the
 * applet connection's vault removal, listener notification and failed open. Commands are built
 * from hex, and responses are compared as hex, including the ISO 7816 status word at the end.
 */
package app.belnoren;

import static app.belnoren.KeysTest.expect;
import static com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes;
import static com.assaabloy.mobilekeys.common.tools.HexUtils.toHex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.SystemException;
import javacard.framework.TransactionException;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;

import org.junit.Test;

public class JavaCardRuntimeTest {
    private static final byte[] AID_BYTES = toBytes("A000000077");
    /**
     * ECHO_AID covers all five bytes of AID_BYTES, and the lookups below treat it and an AID
     * extracted from the same bytes alike.
     */
    private static final AID ECHO_AID = new AID(AID_BYTES, (short) 0, (byte) 5);

    /** An applet that answers with the command data; it registers under the AID being installed. */
    static final AppletInstaller ECHO = (buffer, offset, length) -> new Applet() {
        @Override
        public void process(APDU apdu) {
            // On SELECT it returns one byte at OFFSET_CDATA, the first AID byte A0; otherwise it
            // returns every data byte received, none when the command carries no data.
            apdu.setOutgoingAndSend(ISO7816.OFFSET_CDATA, selectingApplet() ? 1 : apdu.setIncomingAndReceive());
        }
    }.register();

    private static String send(AppletManager manager, String command) {
        // Sends the hex command through loadApplet and returns the whole response, data plus
        // status word, as hex.
        return toHex(manager.loadApplet(new AppletIdentifier(toBytes(command))).getResponseBytes());
    }

    @Test
    public void managerInstallsSelectsProcessesLocksAndClears() {
        // The constructor's byte becomes the APDU protocol, and setPersonalizeState(0) later sets
        // it to 0.
        AppletManagerImpl manager = new AppletManagerImpl((byte) 0x81);
        assertEquals((byte) 0x81, APDU.getProtocol());
        assertSame(ECHO_AID, manager.registerAid(ECHO_AID, ECHO));
        Applet applet = manager.getSelectedApplet(manager.extractAid(AID_BYTES, (short) 0, (byte) 5));
        assertEquals("A09000", toHex(manager.findApplet(ECHO_AID).getResponseBytes()));
        // AA BB come back followed by 9000; a command with no data gets only 9000.
        assertEquals("AABB9000", send(manager, "8001000002AABB"));
        assertEquals("9000", send(manager, "80010000"));
        // Selecting ECHO_AID answers A0 and then 9000; an AID differing in its last byte gets
        // 6A82, as does any unregistered AID.
        assertEquals("A09000", send(manager, "00A4040005A000000077"));
        assertEquals("6A82", send(manager, "00A4040005A000000078"));
        assertEquals("6A82", toHex(manager.findApplet(new AID(new byte[5], (short) 0, (byte) 5)).getResponseBytes()));
        manager.setPersonalizeState((byte) 0);
        assertEquals(0, APDU.getProtocol());

        // Once the manager is locked, commands to the applet get 6986, yet the registered applet
        // can still be looked up.
        manager.lockState();
        assertEquals("6986", send(manager, "8001000002AABB"));
        assertSame(applet, manager.getSelectedApplet(ECHO_AID));
        // clearState drops the registrations: extractAid now returns null and the echo AID is no
        // longer found.
        manager.clearState();
        assertNull(manager.extractAid(AID_BYTES, (short) 0, (byte) 5));
        assertEquals("6A82", toHex(manager.findApplet(ECHO_AID).getResponseBytes()));

        expect(SystemException.ILLEGAL_VALUE, () -> manager.registerAid(ECHO_AID, null));
        try {
            // A SystemException from the installer surfaces as a RuntimeException whose message
            // ends with the Java Card reason code.
            manager.installApplet(ECHO_AID, (buffer, offset, length) -> SystemException.throwIt(SystemException.NO_RESOURCE),
                    new byte[0], (short) 0, (byte) 0);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("Javacard reason: " + SystemException.NO_RESOURCE));
        }
    }

    @Test
    public void platformStateTransactionsAndHolders() {
        PlatformStateImpl state = new PlatformStateImpl();
        // Every PlatformStateImpl shares the same applet and state holders, and the stored flag
        // set below is read back through a new instance.
        assertSame(state.getApplet(), new PlatformStateImpl().getApplet());
        assertSame(state.getState(), new PlatformStateImpl().getState());
        state.beginTransaction();
        // Status is 1 while a transaction is open; a second begin gives IN_PROGRESS, a commit with
        // none open gives NOT_IN_PROGRESS, and an abort sets the status back to 0.
        assertEquals(1, state.getTransactionStatus());
        expect(TransactionException.IN_PROGRESS, state::beginTransaction);
        state.commitTransaction();
        expect(TransactionException.NOT_IN_PROGRESS, state::commitTransaction);
        state.beginTransaction();
        state.abortTransaction();
        assertEquals(0, state.getTransactionStatus());
        state.setStoredFlag((byte) 5);
        assertEquals(5, new PlatformStateImpl().getStoredFlag());
    }

    @Test
    public void connectionRemovesVaultAndNotifiesListeners() {
        CertificateStore store = new CertificateStore();
        // One verified chunk puts a vault in the store, so removeVault reports true and the
        // reloaded vault has no key parts.
        store.verifyChunks(new byte[][] {{1}});
        AppletConnection connection = new AppletConnection(new FileSystemManager(new EmptyKeyBlock()), store);
        AtomicInteger changes = new AtomicInteger();
        SecureElementListener listener = changes::incrementAndGet;
        connection.registerListener(listener);
        assertTrue(connection.removeVault());
        assertFalse(store.loadVault().hasKeyParts());
        // The listener is unregistered before the second removal, so only the first one counts and
        // changes ends at 1.
        connection.unregisterListener(listener);
        connection.removeVault();
        assertEquals(1, changes.get());

        // The install parameters are hidden-string tokens: the file-system applet's AID length is 0.
        try {
            connection.open();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("Javacard reason: " + SystemException.ILLEGAL_VALUE));
        }
        // The failed open leaves the connection closed.
        assertFalse(connection.isConnectionOpen());
    }
}
