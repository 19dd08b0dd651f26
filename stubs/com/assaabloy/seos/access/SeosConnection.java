// Stand-in for the credential-protocol library's connection: establishes sessions on the
// credential applet over the secure-element connection it was given.
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/**
 * Opens sessions: sends the session select (P1 the keyset's mode, P2 its key number, data the
 * ADF's OID or nothing) to the applet already selected on the connection.
 */
public class SeosConnection {

    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    public Session establishSession(SessionParameters parameters) throws SessionException {
        SeosSession session = new SeosSession();
        session.reSelect(parameters);
        return session;
    }

    private ApduResult send(ApduCommand command) throws IOException {
        return connection.send(command);
    }

    /** A session over this connection. */
    private final class SeosSession implements Session {

        private SelectionResult selectionResult;
        private boolean open = true;

        @Override
        public <T> CommandResult<T> execute(Command<T> command) {
            try {
                ApduResult result = send(command.apdu());
                byte[] data = result.getData();
                return new CommandResult<>(result,
                        result.isSuccess() && data.length > 0 ? command.parse(data) : null);
            } catch (IOException e) {
                throw new SeosException("Failed to send command", e);
            }
        }

        @Override
        public void reSelect(SessionParameters parameters) throws SessionException {
            byte[] oid = parameters.selection().oidBytes();
            ApduCommand select = new ApduCommand(SeosApduFactory.CLA_PROPRIETARY, SeosApduFactory.INS_SELECT_ADF,
                    parameters.privacyKeyset().selectMode(), parameters.privacyKeyset().keyNumber(), oid, 0);
            ApduResult result;
            try {
                result = send(select);
            } catch (IOException e) {
                throw new SessionException("Failed to send select", e);
            }
            if (!result.isSuccess()) {
                throw new SessionException("Select refused", result.status());
            }
            byte[] selected = result.getData();
            selectionResult = new SelectionResult(selected.length == 0 ? null : new Oid(selected));
        }

        @Override
        public SelectionResult selectionResult() {
            return selectionResult;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }
    }
}
