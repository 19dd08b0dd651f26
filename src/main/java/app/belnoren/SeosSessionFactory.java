/*
 * Runs secure-element operations over one shared connection. Session, reader-session and script
 * calls first claim the connection through openConnection, then select the applet or build the
 * session on it. openConnection locks on the connection object and waits while it is already open,
 * so concurrent callers take turns instead of opening it twice. A failure during setup closes the
 * connection again. A successful session keeps it open for the returned object.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSessionFactory {

    private static final Logger log = LoggerFactory.getLogger(SeosSessionFactory.class);

    /**
     * Together with the budget below, this gives about 100 polls of 20 ms, roughly two seconds,
     * before openConnection gives up.
     */
    private static final int DEFAULT_OPEN_RETRY_DELAY_MS = 20;
    private static final int DEFAULT_OPEN_RETRY_BUDGET = 2000;

    private final SecureElementConnection connection;
    private int openRetryDelayMs = DEFAULT_OPEN_RETRY_DELAY_MS;
    private int openRetryBudget = DEFAULT_OPEN_RETRY_BUDGET;
    private final SeosConnection seosConnection;

     public SeosSessionFactory(SecureElementConnection connection) {
        this.connection = connection;
        this.seosConnection = new SeosConnection(connection);
    }

    public byte[] getSeosAppletAid() {
        return SeosConstants.getSeosAppletAid();
    }

     public Session openSession(SessionParameters sessionParameters) throws SessionException {
        // Throws SDK_BUSY if the connection stays in use for the whole retry budget.
        openConnection(connection, openRetryBudget, openRetryDelayMs);

        try {
             connection.select(SeosConstants.getSeosAppletAid(), false);
            // On success the connection is left open and passed to the returned session.
            return new GuardedSession(connection, seosConnection.establishSession(sessionParameters));

        } catch (SessionException e) {
            // Closing here releases the connection, so the next openConnection call does not wait
            // out its budget.
            connection.close();
            throw e;
        } catch (IOException e) {
            connection.close();
            throw new SecureElementConnectionException("Failed to open seos session", e);
        }
    }

    public ReaderSession openReaderSession(byte[] readerAid, boolean loadKeys) {
        openConnection(connection, openRetryBudget, openRetryDelayMs);

        try {
            return new SecureElementReaderSession(connection, readerAid, loadKeys);
        } catch (IOException e) {
            connection.close();
            throw new SecureElementConnectionException("Failed to open reader session", e);
        }
    }

     public ScriptResult executeServerScript(ServerScript commands) {
        openConnection(connection, openRetryBudget, openRetryDelayMs);
        try {
            // The finally block closes the connection on success and on failure, since the script
            // result is complete before the method returns.
            connection.select(getSeosAppletAid(), false);
            return new ScriptResult(new SeosOfflineScriptExecutor(connection).execute(commands.getCommands()));

        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, "Failed to execute server script");

        } finally {
            connection.close();
        }
    }

     public SecureElementConnection.UninstallResult uninstallApplet(AsynchronousUninstallParameters parameters) {
        try {
            return connection.uninstall(parameters);
        } catch (Exception e) {
            log.error("Uninstall failed", e);
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

     public boolean removeVault() {
        return connection.removeVault();
    }

     public void openConnection(SecureElementConnection secureElementConnection, int retryBudget, int retryDelay) {
        while (true) {
            synchronized (secureElementConnection) {
                // The check and the open happen under one lock on the connection, so two callers
                // cannot both see it closed and both open it.
                if (!secureElementConnection.isConnectionOpen()) {
                    secureElementConnection.open();
                    return;
                }
            }
            try {
                log.debug("openConnection failed, sleeping...");
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
                log.warn("Unable to sleep", e);
                // Restores the interrupt flag and stops waiting, and the SDK_BUSY exception below
                // is thrown on this path too.
                Thread.currentThread().interrupt();
                break;
            }

            // With the defaults, each busy check sleeps 20 ms and subtracts 20, so after the 100th
            // sleep the budget reaches 0. A budget of zero or less still allows one check and one
            // sleep.
            retryBudget -= retryDelay;
            if (retryBudget <= 0) {
                break;
            }
        }
        throw new ApiException(InternalErrorCode.SDK_BUSY, "Failed to open secure element connection");
    }

    public void setRetryPolicy(int openRetryDelayMs, int openRetryBudget) {
        // Applies only to operations started after this call.
        this.openRetryDelayMs = openRetryDelayMs;
        this.openRetryBudget = openRetryBudget;
    }
}
