/*
 * Keeps one process-wide Java Card runtime: installers and applets by AID, the AID being
 * installed, the currently selected applet, and a flag that is set only while a SELECT is being
 * processed. Static helpers build a command, hand its bytes to process on the singleton and wrap
 * the answer in AppletInfo. process routes a SELECT by AID through select, which deselects the old
 * applet before selecting the new one, and sends any other command to the applet already selected.
 * Every method that touches state is synchronized on the singleton, so commands, registrations and
 * resets run one at a time.
 */
package app.belnoren;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

/**
 * The Java Card runtime behind {@link AppletManagerImpl}: installers and applets by AID, the AID
 * being installed, the selected applet, and commands processed on it. A SELECT by AID selects the
 * applet registered with that AID; other commands go to the selected applet. Answers are response
 * data and SW 9000, or the ISOException reason as the status word.
 */
public final class AppletRegistry {
    private static final AppletRegistry INSTANCE = new AppletRegistry();

    private final Map<AID, AppletInstaller> installers = new HashMap<>();
    private final Map<AID, Applet> applets = new HashMap<>();
    private AID installingAid;
    private Applet selected;
    /**
     * True only from a successful select until process finishes. This lets isSelecting tell the
     * SELECT an applet is handed apart from later commands.
     */
    private boolean selecting;

    private AppletRegistry() {
    }

    public static AppletRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerInstaller(AID aid, AppletInstaller installer) {
        installers.put(aid, installer);
    }

    public synchronized AppletInstaller getInstaller(AID aid) {
        return installers.get(aid);
    }

    /** The AID being installed, or null. */
    public synchronized AID getInstallingAid() {
        return installingAid;
    }

    public synchronized void setInstallingAid(AID aid) {
        installingAid = aid;
    }

    /** Registers the applet under the AID, replacing an earlier instance. */
    public synchronized void registerApplet(AID aid, Applet applet) {
        // HashMap.put returns the replaced instance. If that instance was selected, the selection
        // is dropped without calling its deselect, so later commands get 6986 until a new SELECT.
        Applet previous = applets.put(aid, applet);
        if (previous != null && previous == selected) {
            selected = null;
        }
    }

    /** The applet registered with the AID, or null. */
    public synchronized Applet getRegisteredApplet(AID aid) {
        return applets.get(aid);
    }

    public synchronized boolean isSelecting(Applet applet) {
        // Checking the applet as well means only the applet being selected sees true, not another
        // applet that asks during that command.
        return selecting && selected == applet;
    }

    /** Selects the applet with that AID and returns the select answer. */
    public static AppletInfo getAppletInfo(AID aid) {
        // 16 bytes is the largest AID, so the array fits whatever getBytes copies, and length is
        // the count it actually wrote.
        byte[] aidBytes = new byte[16];
        byte length = aid.getBytes(aidBytes, (short) 0);
        // The header is CLA 00, INS A4, P1 04 (select by name), P2 00 and Lc equal to the AID
        // length, followed by the AID bytes. No Le is appended.
        byte[] select = {ISO7816.CLA_ISO7816, ISO7816.INS_SELECT, 4, 0, length};
        return loadAppletInfo(new AppletIdentifier(new FluentOutputStream().write(select).write(Arrays.copyOf(aidBytes, length)).toByteArray()));
    }

    /** Selects the applet whose AID the identifier holds and returns the select answer. */
    public static AppletInfo lookupAppletInfo(AppletIdentifier identifier) {
        byte[] aid = identifier.getBytes();
        // The identifier's bytes are taken whole as the AID and wrapped in a SELECT, unlike
        // loadAppletInfo, which sends them as the command itself.
        return getAppletInfo(new AID(aid, (short) 0, (byte) aid.length));
    }

    /** Processes the command and returns the answer. */
    public static AppletInfo loadAppletInfo(AppletIdentifier identifier) {
        return new AppletInfo(INSTANCE.process(identifier.getBytes()));
    }

    /** The registered AID with these bytes, or null. */
    public static AID extractAid(byte[] buffer, short offset, byte length) {
        AID aid = new AID(buffer, offset, length);
        // Null means no applet is registered under these bytes.
        return INSTANCE.getRegisteredApplet(aid) != null ? aid : null;
    }

    /** Deselects the selected applet. */
    public synchronized void lockState() {
        // deselect runs before the reference is cleared, so the old applet gets its callback.
        // select calls this before every new selection.
        if (selected != null) {
            selected.deselect();
            selected = null;
        }
    }

    /** Drops the applets, their installers and the selection. */
    public synchronized void resetState() {
        // Clears the maps and the selection without calling deselect on the selected applet. The
        // protocol byte set through setPersonalizeState is left as it was.
        installers.clear();
        applets.clear();
        installingAid = null;
        selected = null;
    }

    /** The personalize state is the interface byte that applets read from APDU.getProtocol(). */
    public static void setPersonalizeState(byte personalizeState) {
        APDU.setProtocol(personalizeState);
    }

    private synchronized byte[] process(byte[] command) {
        APDU apdu = new APDU(command);
        try {
            // A SELECT by AID replaces the selection before the command is forwarded, so the new
            // applet processes its own SELECT. The flag is set only after select succeeds.
            if (isSelectByAid(command)) {
                select(new AID(command, ISO7816.OFFSET_CDATA, command[ISO7816.OFFSET_LC]));
                selecting = true;
            } else if (selected == null) {
                // throwIt raises an exception, so the process call below is never reached when no
                // applet is selected.
                ISOException.throwIt(ISO7816.SW_COMMAND_NOT_ALLOWED);
            }
            selected.process(apdu);
        } catch (ISOException e) {
            // On an ISOException the answer is only the two status bytes, and any response data
            // the applet had produced is dropped. Other exceptions propagate to the caller.
            return statusWord(e.getReason());
        } finally {
            // Clearing the flag in finally keeps isSelecting false for every later command, even
            // when select or the applet threw.
            selecting = false;
        }
        // Success appends 90 00 after whatever outgoing data the applet set; for example, data 01
        // 02 gives 01 02 90 00.
        return new FluentOutputStream().write(apdu.getOutgoingData()).write(statusWord(ISO7816.SW_NO_ERROR)).toByteArray();
    }

    private void select(AID aid) {
        // An unknown AID gives 6A82 and leaves the current selection untouched, because the
        // exception comes before lockState.
        Applet applet = applets.get(aid);
        if (applet == null) {
            ISOException.throwIt(ISO7816.SW_FILE_NOT_FOUND);
        }
        // The old applet is deselected before the new one's select runs. A refused select (6999)
        // therefore leaves no applet selected, and later commands get 6986.
        lockState();
        if (!applet.select()) {
            ISOException.throwIt(ISO7816.SW_APPLET_SELECT_FAILED);
        }
        selected = applet;
    }

    private static boolean isSelectByAid(byte[] command) {
        // A SELECT by name needs at least one data byte beyond the five header bytes, CLA 00, INS
        // A4 and P1 04, and the buffer must hold all Lc data bytes; P2 is not checked. For
        // example, 00 A4 04 00 02 3F 00 qualifies, while 00 A4 00 00 02 3F 00, with P1 00, goes to
        // the selected applet instead.
        return command.length > ISO7816.OFFSET_CDATA && command[ISO7816.OFFSET_CLA] == ISO7816.CLA_ISO7816
                && command[ISO7816.OFFSET_INS] == ISO7816.INS_SELECT && command[ISO7816.OFFSET_P1] == 4
                && command.length >= ISO7816.OFFSET_CDATA + (command[ISO7816.OFFSET_LC] & 0xFF);
    }

    private static byte[] statusWord(short sw) {
        // The high byte comes first: 0x6A82 becomes {0x6A, 0x82}.
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }
}
