/*
 * Bridges host card emulation APDUs to a reader session opened from MobileKeys. Callers open a
 * session through openSession or connect, pass each APDU through processApdu or transceive, then
 * close it. Without a session processApdu throws. A SELECT is checked against an AID range and
 * sent on as a select of the applet AID from SeosConstants, and on success a response built for
 * the requested AID replaces the applet's answer. Other commands reach the session unchanged.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosHceReader implements CardReaderApi, ReaderCallbacks {

    private static final Logger LOG = LoggerFactory.getLogger(SeosHceReader.class);

    private final MobileKeys mobileKeys;
    /**
     * Null while no session is open; set by openSession, cleared by closeSession, and used for all
     * APDU traffic.
     */
    private ReaderSession session;

    /**
     * Pairs the response bytes with their status word, so callers can branch on the status without
     * parsing the bytes.
     */
    public static class ApduResponse {
        private byte[] data;
        private StatusWord status;

        public ApduResponse(byte[] data, StatusWord status) {
            this.data = data;
            this.status = status;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public StatusWord getStatus() {
            return status;
        }

        public void setStatus(StatusWord status) {
            this.status = status;
        }
    }

    public SeosHceReader(MobileKeys mobileKeys) {
        this.mobileKeys = mobileKeys;
    }

    public ApduResponse processApdu(byte[] apdu)
        throws SeosSessionException {

        LOG.debug("Received apdu: " + HexUtils.toHex(apdu));

        // Checked before parsing, so any APDU, a select included, fails with FILE_NOT_FOUND when
        // no session exists.
        if (session == null) {
            throw new SeosSessionException("No valid Seos session", StatusWord.FILE_NOT_FOUND);
        }

        try {
            ApduCommand command = ApduCommand.parse(apdu);
            // A select is answered locally once the Seos applet itself has been selected
            ApduResult result;
            if (command.isSelectAid()) {
                byte[] selectAid = command.getData();
                // An AID outside the range is refused with FILE_NOT_FOUND as both data and status,
                // without touching the session.
                if (!AidRangeChecker.isInSeosRange(selectAid)) {
                    LOG.warn("Select with invalid AID: {}, not in the Seos HCE AID range",
                        HexUtils.toHex(selectAid));
                    return new ApduResponse(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND);
                }
                // The requested AID is not passed on; the session always gets a select of the
                // fixed applet AID.
                result = sendCommand(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
                if (result.status() == StatusWord.NO_ERROR) {
                    // Only on NO_ERROR is the applet's reply swapped for the one built for the
                    // requested AID; any other status is returned as the applet gave it.
                    result = AidRangeChecker.selectResponse(selectAid);
                }
            } else {
                result = sendCommand(command);

            }
            String resultHex = result.toHexString();
            LOG.debug("Response: {}", resultHex);

            // The bytes come from the result's hex string, converted back with HexUtils.
            return new ApduResponse(HexUtils.toBytes(resultHex), result.status());
        } catch (RuntimeException ex) {
            LOG.error("Failed to process command: {}", HexUtils.toHex(apdu), ex);
            return new ApduResponse(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH);
        }
    }

    public void openSession()
        throws SeosSessionException {

        try {
            // An existing session reference is kept without checking whether it is still open.
            if (session == null) {
                LOG.debug("openSeosSession()");
                session = mobileKeys.openReaderSession();
            }
        } catch (MobileKeysException e) {
            throw new SeosSessionException("Failed to open reader APDU session", e, StatusWord.UNKNOWN);
        } catch (RuntimeException e) {
            throw new SeosSessionException("Runtime exception, failed to open reader APDU session", e, StatusWord.UNKNOWN);
        }
    }

    public void closeSession() {
        if (session != null) {
            LOG.debug("closeSeosSession()");
            session.close();
            // Cleared after closing so the next openSession creates a new session.
            session = null;
        }
    }

    private ApduResult sendCommand(ApduCommand command) throws SeosSessionException {
        return session.process(command);
    }

    @Override
    public boolean isOpen() {
        return session != null && session.isSessionOpen();
    }

    /**
     * Opens the session and returns no bytes; a SeosSessionException becomes a
     * SeosRuntimeException carrying only its message.
     */
    @Override
    public byte[] connect() {
        try {
            openSession();
        } catch (SeosSessionException e) {
            throw new SeosRuntimeException(e.getMessage());
        }
        return null;
    }

    @Override
    public void close() {
        closeSession();
    }

    /**
     * Returns only the response data; session exceptions become SeosRuntimeException with the
     * message and without the cause.
     */
    @Override
    public byte[] transceive(byte[] bytes) {
        try {
            return processApdu(bytes).getData();
        } catch (SeosSessionException e) {
            throw new SeosRuntimeException(e.getMessage());
        }
    }

    @Override
    public boolean isClosed() {
        // True before any session has been opened as well as after close.
        return !isOpen();
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Delegates to MobileKeys and does not use the reader session.
     */
    public void requestReadback() {
        mobileKeys.scheduleReadback();
    }

    @Override
    public CardReaderApi getReader() {
        return this;
    }
}
