/*
 * Sets up a secure-element file system and then relays commands and responses through it.
 * storeFile installs a secure-channel applet with the key block's lookup bytes and sends the key
 * material through it under the cipher. It then installs a credential applet with the key block's
 * salt bytes and marks the manager open. getResponse, sendCommand, formatFileSystem and
 * getFileSystemApplet throw SecureElementException until storeFile has finished, and close marks
 * the manager closed again. All of them act on one shared AppletManager.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

import javacard.framework.AID;

public class FileSystemManager {

    private static final AID SEOS_APPLET_AID = new AID(SeosConstants.getSeosAppletAid(), (short) 0,
            (byte) SeosConstants.getSeosAppletAid().length);
    private static final AID FILE_SYSTEM_AID = new AID(SeosConstants.getSeosFileSystemAppletAid(), (short) 0,
            (byte) SeosConstants.getSeosFileSystemAppletAid().length);

    /**
     * Installs the credential applet by passing the buffer slice to ApduUtil.writeBytes; storeFile
     * uses it for its second install.
     */
    private static final AppletInstaller CREDENTIAL_APPLET_INSTALLER = new AppletInstaller() {
        @Override
        public void install(byte[] buffer, short offset, byte length) {
            ApduUtil.writeBytes(buffer, offset, length);
        }
    };

    /**
     * Registers a SecureChannelApplet from the buffer slice; storeFile uses it first, so that an
     * applet exists to carry the key material.
     */
    private static final AppletInstaller FILE_SYSTEM_APPLET_INSTALLER = new AppletInstaller() {
        @Override
        public void install(byte[] buffer, short offset, byte length) {
            SecureChannelApplet.registerFromBuffer(buffer, offset, length);
        }
    };

    private final AppletManager appletManager;
    private final AesCbcCipher cipher;
    /**
     * Set only at the end of storeFile and cleared only by close; resetChannel leaves it
     * unchanged.
     */
    private boolean opened;

    /**
     * Uses a fresh AppletManagerImpl; the other constructor lets callers pass in their own
     * manager.
     */
    public FileSystemManager(AesCbcCipher cipher) {
        this(new AppletManagerImpl(), cipher);
    }

    public FileSystemManager(AppletManager appletManager, AesCbcCipher cipher) {
        this.appletManager = appletManager;
        this.cipher = cipher;
    }

    /**
     * If any install, the cast or transmitData throws, the assignment at the end is never reached,
     * so the manager does not become open.
     */
    public void storeFile(KeyBlock keyBlock, KeyMaterial keyMaterial) {
        appletManager.installApplet(FILE_SYSTEM_AID, FILE_SYSTEM_APPLET_INSTALLER, keyBlock.copyLookupBytes(),
                (short) 0, (byte) keyBlock.copyLookupBytes().length);
        AID aid = appletManager.extractAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0,
                (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        ((SecureChannelApplet) (appletManager.getSelectedApplet(aid))).transmitData(keyMaterial, cipher);

        // Which salt bytes go to the credential applet depends on whether the key material has key
        // parts.
        byte[] payload = keyBlock.getSaltBytes(keyMaterial.hasKeyParts());
        appletManager.installApplet(SEOS_APPLET_AID, CREDENTIAL_APPLET_INSTALLER, payload, (short) 0,
                (byte) payload.length);
        opened = true;
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * Reads the pending response bytes from the credential applet under SEOS_APPLET_AID.
     */
    public ApduResult getResponse() {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decode("", (char) 194, (char) 4));
        }
        return new ApduResult(appletManager.findApplet(SEOS_APPLET_AID).getResponseBytes());
    }

    public void resetChannel() {
        appletManager.lockState();
    }

    public ApduResult sendCommand(ApduCommand command) throws IOException {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decode("", (char) 252, (char) 5));
        }
        // The command's bytes are used as an applet identifier; the loaded applet's response bytes
        // become the result.
        return new ApduResult(appletManager.loadApplet(new AppletIdentifier(command.toBytes())).getResponseBytes());
    }

    public void formatFileSystem() throws IOException {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decodeTriple("", (char) 168, (char) 61, (char) 3));
        }
        // The pending response is read and discarded before the clear command and the initialize
        // command are sent.
        getResponse();
        sendCommand(SeosApduFactory.clearFileSystemCommand());
        // The file system is initialized with the bytes of the admin key block.
        sendCommand(SeosApduFactory.initializeFileSystemCommand(KeyBlock.getAdminKeyBlock().copyBytes()));
        // State is locked after formatting, just as resetChannel locks it, and opened stays true.
        appletManager.lockState();
    }

    /**
     * Locks before clearing state; this runs even when the manager was never opened.
     */
    public void close() throws IOException {
        appletManager.lockState();
        appletManager.clearState();
        opened = false;
    }

    public FileSystemApplet getFileSystemApplet() {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decodeTriple("", (char) 24, (char) 117, (char) 1));
        }
        AID aid = appletManager.extractAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0,
                (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        // The same AID lookup as in storeFile, but here the applet is cast to FileSystemApplet.
        return (FileSystemApplet) appletManager.getSelectedApplet(aid);
    }

    /**
     * Does not check opened; the byte goes straight to setPersonalizeState.
     */
    public void sendByte(byte transport) {
        appletManager.setPersonalizeState(transport);
    }
}
