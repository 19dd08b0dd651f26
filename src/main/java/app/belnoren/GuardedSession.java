/*
 * Wraps a secure element session and the connection it runs over, and guards each forwarded call
 * with an open check. execute, reSelect and selectionResult reach the delegate only while the
 * session counts as open; otherwise they log a warning and throw an ApiException with
 * API_SESSION_CLOSED. Open means both the local flag and the delegate's own isOpen() hold.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardedSession implements Session, SessionBase {

    private static final Logger LOG = LoggerFactory.getLogger(GuardedSession.class);
    private final SecureElementConnection connection;
    /**
     * Set true at construction and cleared only by close(), so once closed this wrapper never
     * reopens.
     */
    private boolean open;
    private final Session delegate;

    public GuardedSession(SecureElementConnection secureElementConnection, Session session) {
        this.connection = secureElementConnection;
        this.delegate = session;
        this.open = true;
    }

    @Override
    public <T> CommandResult<T> execute(Command<T> command) {
        checkOpen();
        return delegate.execute(command);
    }

    @Override
    public void reSelect(SessionParameters parameters) throws SessionException {
        checkOpen();
        delegate.reSelect(parameters);
    }

    @Override
    public SelectionResult selectionResult() {
        checkOpen();
        return delegate.selectionResult();
    }

    @Override
    public void close() {
        // A second close() finds the session closed and does nothing, so the delegate and
        // connection are closed once. If the delegate already reports closed, the connection is
        // left untouched here.
        if (isSessionOpen()) {
            this.open = false;
            // The delegate is closed before the connection it runs over.
            this.delegate.close();
            this.connection.close();
        }
    }

    @Override
    public boolean isOpen() {
        return isSessionOpen();
    }

    @Override
    public boolean isSessionOpen() {
        return this.open && this.delegate.isOpen();
    }

    private void checkOpen() {
        if (!isSessionOpen()) {
            LOG.warn("Verify session inactive: Secure element session is not open, throwing API exception");
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }
}
