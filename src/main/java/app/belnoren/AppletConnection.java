package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppletConnection implements SecureElementConnection {

    private static final Logger log = LoggerFactory.getLogger(AppletConnection.class);
    private final FileSystemManager fileSystem;
    private final Set<SecureElementListener> listeners = new HashSet<>();
    private final SessionHandler sessionHandler;
    private ApduResult selectResponse;
    private boolean connectionOpen;
    private DataFile dataFile;

    public AppletConnection(FileSystemManager fileSystem, SessionHandler sessionHandler) {
        this.fileSystem = fileSystem;
        this.sessionHandler = sessionHandler;
    }

    @Override
    public void open() {
        synchronized (this) {
            if (isConnectionOpen()) {
                throw new IllegalStateException(StringDecryptor.decode("", '5', '\u0001'));
            }

            log.debug(StringDecryptor.decode("", 'D', '\u0005'));
            loadDataFile();
            connectionOpen = true;
        }
    }

    @Override
    public void close() {
        boolean changed;
        synchronized (this) {
            if (!isConnectionOpen()) {
                throw new IllegalStateException(StringDecryptor.decodeTriple("", '\u00d0', '\u00f1', '\u0001'));
            }
            log.debug(StringDecryptor.decodeTriple("", 'X', '\u00ab', '\u0002'));
            fileSystem.resetChannel();
            connectionOpen = false;
            byte[][] pages = readDataChunks();
            changed = sessionHandler.verifyChunks(pages);
        }
        afterClose(changed);
    }

    @Override
    public boolean isConnectionOpen() {
        return connectionOpen;
    }

    @Override
    public ApduResult select(byte[] aid, boolean setFlag) throws IOException {
        ensureOpen();
        log.debug(StringDecryptor.decodeTriple("", '\n', '\u00bf', '\u0003') + setFlag);
        fileSystem.sendByte(setFlag ? (byte) 0x81 : (byte) 0x00);
        selectResponse = fileSystem.getResponse();
        return selectResponse;
    }

    @Override
    public ApduResult select(byte[] aid) throws IOException {
        ensureOpen();
        return select(aid, false);
    }

    @Override
    public String getName() {
        return StringDecryptor.decodeTriple("", '\u00d5', '\u00bb', '\u0001');
    }

    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        try {
            fileSystem.formatFileSystem();
        } catch (IOException e) {
            return UninstallResult.FAILED;
        }
        wipeVault();
        return UninstallResult.OK;
    }

    @Override
    public ApduResult send(ApduCommand command) throws IOException {
        ensureOpen();
        if (command.isSelectAid()) {
            if (Arrays.equals(SeosConstants.getSeosAppletAid(), command.getData())) {
                log.debug(StringDecryptor.decode("", 'B', '\u0004'));
                return selectResponse;
            }
            log.debug(StringDecryptor.decodeTriple("", '\u001e', '\u00c0', '\0'));
            return new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
        }

        ApduResult result = fileSystem.sendCommand(command);
        if (log.isDebugEnabled()) {
            log.trace(StringDecryptor.decode("", '\u00ea', '\0'), command);
            log.debug(StringDecryptor.decodeTriple("", '\\', '\u00c6', '\u0002'), ApduFormatter.formatCommand(command));
            log.trace(StringDecryptor.decodeTriple("", '\u0085', 'K', '\0'), result);
            log.debug(StringDecryptor.decodeTriple("", '*', 'k', '\u0001'), ApduFormatter.formatResult(result));
        }
        return result;
    }

    @Override
    public void registerListener(SecureElementListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(SecureElementListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean requiresSelectAid() {
        return false;
    }

    public boolean isChannelActive() {
        return fileSystem.isOpen();
    }

    @Override
    public boolean removeVault() {
        wipeVault();
        return true;
    }

    private byte[][] readDataChunks() {
        byte[][] result = null;
        if (sessionHandler != null) {
            result = new byte[dataFile.getPageCount()][];
            result[0] = new byte[512];
            dataFile.readPage((short) 0, (short) 0, result[0]);
            for (int i = 1; i < result.length; i++) {
                result[i] = new byte[32767];
                dataFile.readPage((short) i, (short) 0, result[i]);
            }
        }
        return result;
    }

    private void afterClose(boolean changed) {
        if (changed) {
            notifyListeners();
        }
    }

    private void ensureOpen() {
        if (!isConnectionOpen()) {
            log.warn(StringDecryptor.decode("", 'X', '\0'));
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    private void loadDataFile() {
        boolean open = fileSystem.isOpen();
        if (!open) {
            fileSystem.storeFile(KeyBlock.getAdminKeyBlock(), sessionHandler.loadVault());
            dataFile = fileSystem.getFileSystemApplet();
        }
    }

    private void wipeVault() {
        sessionHandler.reset();
        notifyListeners();
    }

    private void notifyListeners() {
        for (SecureElementListener listener : listeners) {
            listener.onSecureElementChange();
        }
    }
}
