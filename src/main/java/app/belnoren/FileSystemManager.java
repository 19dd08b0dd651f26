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

    private static final AppletInstaller WRITE_HANDLER = new AppletInstaller() {
        @Override
        public void install(byte[] buffer, short offset, byte length) {
            ApduUtil.writeBytes(buffer, offset, length);
        }
    };

    private static final AppletInstaller PROCESS_HANDLER = new AppletInstaller() {
        @Override
        public void install(byte[] buffer, short offset, byte length) {
            SecureChannelApplet.registerFromBuffer(buffer, offset, length);
        }
    };

    private final AppletManager channel;
    private final AesCbcCipher listener;
    private boolean opened;

    public FileSystemManager(AesCbcCipher listener) {
        this(new AppletManagerImpl(), listener);
    }

    public FileSystemManager(AppletManager channel, AesCbcCipher listener) {
        this.channel = channel;
        this.listener = listener;
    }

    public void storeFile(KeyBlock blocking, KeyMaterial request) {
        channel.installApplet(FILE_SYSTEM_AID, PROCESS_HANDLER, blocking.copyLookupBytes(),
                (short) 0, (byte) blocking.copyLookupBytes().length);
        AID aid = channel.extractAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0,
                (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        ((SecureChannelApplet) (channel.getSelectedApplet(aid))).transmitData(request, listener);

        byte[] payload = blocking.getSaltBytes(request.hasKeyParts());
        channel.installApplet(SEOS_APPLET_AID, WRITE_HANDLER, payload, (short) 0,
                (byte) payload.length);
        opened = true;
    }

    public boolean isOpen() {
        return opened;
    }

    public ApduResult getResponse() {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decode("", (char) 194, (char) 4));
        }
        return new ApduResult(channel.findApplet(SEOS_APPLET_AID).getResponseBytes());
    }

    public void resetChannel() {
        channel.lockState();
    }

    public ApduResult sendCommand(ApduCommand command) throws IOException {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decode("", (char) 252, (char) 5));
        }
        return new ApduResult(channel.loadApplet(new AppletIdentifier(command.toBytes())).getResponseBytes());
    }

    public void formatFileSystem() throws IOException {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decodeTriple("", (char) 168, (char) 61, (char) 3));
        }
        getResponse();
        sendCommand(SeosApduFactory.clearFileSystemCommand());
        sendCommand(SeosApduFactory.initializeFileSystemCommand(KeyBlock.getAdminKeyBlock().copyBytes()));
        channel.lockState();
    }

    public void close() throws IOException {
        channel.lockState();
        channel.clearState();
        opened = false;
    }

    public FileSystemApplet getFileSystemApplet() {
        if (!opened) {
            throw new SecureElementException(StringDecoder.decodeTriple("", (char) 24, (char) 117, (char) 1));
        }
        AID aid = channel.extractAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0,
                (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        return (FileSystemApplet) channel.getSelectedApplet(aid);
    }

    public void sendByte(byte transport) {
        channel.setPersonalizeState(transport);
    }
}
