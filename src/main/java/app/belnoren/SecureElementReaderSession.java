/*
 * Wraps a secure element connection as a reader session: the constructor selects the reader applet
 * by AID, process forwards APDU commands only while session and connection are open, and close
 * releases the connection.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementReaderSession implements ReaderSession {

    private static final Logger logger = LoggerFactory.getLogger(SecureElementReaderSession.class);


    private final SecureElementConnection connection;
    private boolean sessionOpen;

    /**
     * Select runs before the session is marked open, so an IOException from it leaves the caller
     * with no session.
     */
    public SecureElementReaderSession(SecureElementConnection connection, byte[] readerAid, boolean mandatory) throws IOException {
        this.connection = connection;
        this.connection.select(readerAid, mandatory);
        this.sessionOpen = true;
    }

    @Override
    public ApduResult process(ApduCommand command) {
        ensureSessionOpen();
        try {
            return this.connection.send(command);
        } catch (Exception e) {
            logger.warn("Failed to process APDU command", e);
            return new ApduResult(StatusWord.UNKNOWN.toBytes());
        }
    }

    @Override
    public void close() {
        // The flag keeps a second close call from touching the connection again.
        if (this.sessionOpen) {
            if (this.connection.isConnectionOpen()) {
                this.connection.close();
            }
            this.sessionOpen = false;
        }
    }

    @Override
    public boolean isSessionOpen() {
        // Both must hold, so a connection closed elsewhere also makes the session count as closed.
        return this.sessionOpen && this.connection.isConnectionOpen();
    }

    private void ensureSessionOpen() {
        if (!isSessionOpen()) {
            logger.warn("Verify session inactive: Secure element session is not open, throwing API exception");
            throw new IllegalStateException("Session is closed!");
        }
    }
}
