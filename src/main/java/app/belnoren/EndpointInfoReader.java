/*
 * Reads endpoint information from a Seos secure element. readEndpointInfo opens a session with the
 * admin session parameters. If that open throws a SessionException, it retries once with an empty
 * Seos selection and a Genesis privacy keyset. parseEndpointInfo then fetches the endpoint
 * parameters and server data objects. It joins them with the session's selection result and the
 * device info and settings from the connection factory. The session is closed whether parsing
 * returns or throws.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

public class EndpointInfoReader {
    private final SeosSessionFactory sessionOpener;
    private final ConnectionFactory deviceSettings;

    public EndpointInfoReader(SeosSessionFactory sessionOpener, ConnectionFactory deviceSettings) {
        this.sessionOpener = sessionOpener;
        this.deviceSettings = deviceSettings;
    }

    public EndpointInfo readEndpointInfo() throws SessionException {
        Session session = null;

        try {
            try {
                session = this.sessionOpener.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                // A SessionException from this second attempt escapes the method; session is still
                // null then, so the finally block has nothing to close.
                session = this.sessionOpener.openSession((new SessionParameters.Builder())
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset())
                        .build());
            }

            return this.parseEndpointInfo(session);
        } finally {
            if (session != null) {
                session.close();
            }

        }
    }

    private EndpointInfo parseEndpointInfo(Session session) {
        CommandResult endpointResult = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        ResultChecker.checkResult(endpointResult, "Get endpoint info");
        CommandResult serverDataResult = session.execute(Commands.getSeosObject(SeosObjects.dataObject(ServerData.SERVER_DATA_ID)));
        ResultChecker.checkResult(serverDataResult, "Get server data");
        // A server data result without response data is not treated as an error; ServerData.EMPTY
        // stands in so EndpointInfo always receives a value.
        ServerData data = serverDataResult.hasResponseData() ?
                ServerData.parse(((DataObject) serverDataResult.responseData()).seosData()) :
                ServerData.EMPTY;
        if (endpointResult.hasResponseData()) {
            return new EndpointInfo(data,
                    (EndpointParameters) endpointResult.responseData(),
                    session.selectionResult(),
                    this.deviceSettings.createDeviceInfo(),
                    this.deviceSettings);
        } else {
            // Both commands have already run by this point; endpoint parameters are mandatory, so
            // their absence is reported as a permission failure.
            throw new SecureElementException("Permission denied reading endpoint info");
        }
    }
}
