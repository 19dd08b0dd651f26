// Stand-in for a secure-element device: a SecureElementConnection whose element hosts the
// credential-applet stand-in on the project's own Java Card runtime (AppletManagerImpl), installed
// through ApduUtil.writeBytes with well-formed install parameters.
package com.assaabloy.seos.device;

import app.belnoren.AppletIdentifier;
import app.belnoren.AppletManager;
import app.belnoren.AppletManagerImpl;
import app.belnoren.ApduUtil;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javacard.framework.AID;

/**
 * A secure element with the credential applet installed. Opened by one user at a time; commands
 * go to the applet that the last select chose.
 */
public class SecureElementDevice implements SecureElementConnection {

    private final AppletManager manager;
    private final Set<SecureElementListener> listeners = new HashSet<>();
    private boolean open;

    public SecureElementDevice() {
        this(new AppletManagerImpl());
    }

    public SecureElementDevice(AppletManager manager) {
        this.manager = manager;
        installApplet();
    }

    private void installApplet() {
        byte[] aid = SeosConstants.getSeosAppletAid();
        byte[] parameters = new FluentOutputStream().write((byte) aid.length).write(aid)
                .write((byte) 0).write((byte) 0).toByteArray();
        manager.installApplet(toAid(aid), (buffer, offset, length) -> ApduUtil.writeBytes(buffer, offset, length),
                parameters, (short) 0, (byte) parameters.length);
    }

    private static AID toAid(byte[] aid) {
        return new AID(aid, (short) 0, (byte) aid.length);
    }

    @Override
    public synchronized void open() {
        if (open) {
            throw new IllegalStateException("Connection already open");
        }
        open = true;
    }

    @Override
    public synchronized void close() {
        if (!open) {
            throw new IllegalStateException("Connection not open");
        }
        open = false;
    }

    @Override
    public synchronized boolean isConnectionOpen() {
        return open;
    }

    @Override
    public ApduResult select(byte[] aid, boolean setFlag) throws IOException {
        ensureOpen();
        return new ApduResult(manager.findApplet(toAid(aid)).getResponseBytes());
    }

    @Override
    public ApduResult select(byte[] aid) throws IOException {
        return select(aid, false);
    }

    @Override
    public String getName() {
        return "Secure element device stand-in";
    }

    /** Clears the credential applet's file system. */
    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        manager.findApplet(toAid(SeosConstants.getSeosAppletAid()));
        ApduResult result = new ApduResult(manager.loadApplet(
                new AppletIdentifier(SeosApduFactory.clearFileSystemCommand().toBytes())).getResponseBytes());
        notifyListeners();
        return result.isSuccess() ? UninstallResult.OK : UninstallResult.FAILED;
    }

    @Override
    public ApduResult send(ApduCommand command) {
        ensureOpen();
        return new ApduResult(manager.loadApplet(new AppletIdentifier(command.toBytes())).getResponseBytes());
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

    /** Drops the applet's stored state: installs a fresh instance. */
    @Override
    public boolean removeVault() {
        installApplet();
        notifyListeners();
        return true;
    }

    private void ensureOpen() {
        if (!isConnectionOpen()) {
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    private void notifyListeners() {
        for (SecureElementListener listener : listeners) {
            listener.onSecureElementChange();
        }
    }
}
