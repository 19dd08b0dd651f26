/*
 * Reads the OTP value and the OTP counter from a mobile key's application on the secure element.
 * Each method opens its own session, selects the application by the key's OID with privacy
 * disabled on key 0, and runs one get-object command. The session is closed in a finally block, so
 * no session lasts beyond a call.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class SeosOtpReader {

    private final SeosSessionFactory sessionProvider;
    private final MobileKey mobileKey;

    public SeosOtpReader(SeosSessionFactory sessionProvider, MobileKey mobileKey) {
        this.sessionProvider = sessionProvider;
        this.mobileKey = mobileKey;
    }

    public String getOtpValue() throws SessionException {
        Session session = null;
        try {
            // Both methods build the same parameters; a change to the selection or the keyset must
            // be made in both.
            SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = sessionProvider.openSession(sessionParametersBuilder.build());

            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));
            // Error statuses are handled by ResultChecker first; a result that passes but carries
            // no data is reported as a permission refusal that names the key.
            ResultChecker.checkResult(result, "");
            if (result.hasResponseData()) {
                OtpValue data = (OtpValue) result.responseData();
                // The OTP is returned already formatted as a string, not as raw bytes.
                return data.formatted();
            } else {
                throw new SecureElementException("Permission denied for generating OTP for key " + mobileKey);
            }
        } finally {
            // session stays null if building the parameters or openSession threw, and then there
            // is nothing to close.
            if (session != null) {
                session.close();
            }
        }
    }

    public long getOtpCounter() throws SessionException {
        Session session = null;
        try {
            SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = sessionProvider.openSession(sessionParametersBuilder.build());
            // Same flow as getOtpValue, but it requests the counter object and returns its value
            // as a long.
            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            ResultChecker.checkResult(result, "");
            if (result.hasResponseData()) {
                OtpCounter data = (OtpCounter) result.responseData();
                return data.counter();
            } else {
                throw new SecureElementException("Permission denied for generating OTP for key " + mobileKey);
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
